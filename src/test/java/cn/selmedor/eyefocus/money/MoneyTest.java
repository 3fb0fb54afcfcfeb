/*
 * Drives the money screens with Robolectric against the API server that the app's Retrofit service
 * points at. Gold and bindings are set up through that service, then each screen is opened and its
 * views, toasts, started intents and the server's resulting state are checked. The helpers block
 * on the first response of each call, so server state is settled before a screen reads it. The
 * sign-in and drink-water checks call NetTool and pop the started Web3Activity intent to read its
 * address. Tests that move the default time zone rely on restoreZone running after each test to
 * put back the zone captured when the class loaded.
 */
package cn.selmedor.eyefocus.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.net.Constant;
import cn.selmedor.eyefocus.net.NetTool;
import cn.selmedor.eyefocus.net.RetrofitUtil;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.ProductsActivity;
import cn.selmedor.eyefocus.view.WalletActivity;
import cn.selmedor.eyefocus.view.Web3Activity;
import cn.selmedor.eyefocus.view.WithdrawalActivity;
import cn.selmedor.eyefocus.view.WithdrawalRecordActivity;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ApiService;

/**
 * Money tab, wallet, withdrawal and its records, daily sign-in and the drink-water reminder, against the API server
 * replacement. The reminder reads the hour of the real clock in the default time zone, so its tests choose a zone in
 * which it is now half past the wanted hour.
 */
public class MoneyTest extends AppTest {
    /**
     * Captured when the class loads, before any test shifts the zone, so restoreZone returns to
     * the zone the JVM started with; without it a shifted zone would leak into later tests.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Preference file name that SPUtils gets for the drink-water timestamp, separate from the
     * "key" file that the other settings use.
     */
    private static final String PKG = "cn.selmedor.eyefocus";

    @After
    public void restoreZone() {
        // Runs after every test, including those that never call hour, where it just sets the same
        // zone again.
        TimeZone.setDefault(ZONE);
    }

    private static ApiService api() {
        // Fetched from RetrofitUtil on each call, so a service swapped in through
        // setRetrofitService is picked up here too.
        return RetrofitUtil.Companion.getRetrofitService();
    }

    private static void gold(int gold) {
        // A type "1" collect of the given amount; blockingFirst waits for the server's answer, so
        // the gold is in the wallet before the caller opens a screen.
        api().collectGold("1", String.valueOf(gold)).blockingFirst();
    }

    private static String cell(RecyclerView rv, int row, int id) {
        // getChildAt indexes laid-out child views, not adapter positions, so row must name a row
        // that is currently attached to the RecyclerView.
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // isShown is true only if the view and every ancestor are visible and attached, so a
        // hidden parent section also reads as not shown.
        return a.findViewById(id).isShown();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper after the click runs posted work, such as starting the next
        // screen, before the caller asserts.
        idle();
    }

    private static long balance() {
        // Reads the balance straight from the server rather than from a screen, so it shows what a
        // withdrawal really deducted.
        return api().getWallet().blockingFirst().getData().getBalance();
    }

    @Test
    public void moneyTabLoadsTheWelfarePageBehindItsLoadingDialogAndBackGoesBackInIt() {
        String token = login("13800000001");
        SPUtils.Companion.putData("first", 1, "key");
        // Item key 1 makes the main screen open on its money tab, which loads the welfare page.
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.Companion.getItemKey(), 1));
        WebView page = main.findViewById(R.id.wv_money);
        // The welfare address is read from preferences under main_flzx; only its path ending is
        // checked, and the stored value is reused for the expected URL.
        String welfare = SPUtils.Companion.getData("main_flzx", "", "key");
        assertTrue(welfare.endsWith("/h5/flzx"));
        // The loaded address is that page plus the logged-in phone and the token that login
        // returned, as query parameters.
        assertEquals(welfare + "?phone=13800000001&token=" + token, shadowOf(page).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // While the real page loads, the loading dialog shows a bundled asset page in its own
        // WebView.
        assertEquals("file:///android_asset/demo/data.html", shadowOf((WebView) loading.findViewById(R.id.wb)).getLastLoadedUrl());
        // Firing the WebView client's onPageFinished by hand is what dismisses the loading dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertFalse(loading.isShowing());

        // Back is sent through dispatchKeyEvent, the same path that a key press takes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(page).getGoBackInvocations()); // nowhere to go back to yet
        // Two history entries give the page one step back; back then calls goBack once, and the
        // history index reaching the first entry leaves canGoBack false.
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory(welfare + "?next"); // a link followed in the page
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(page.canGoBack());
    }

    @Test
    public void walletShowsBalanceCashHistoryProductsAndItsEntries() {
        login("13800000002");
        // Six 2000 collects plus one type "2" collect of 345 make 12,345 gold and seven history
        // entries.
        for (int i = 0; i < 6; i++) gold(2000);
        api().collectGold("2", "345").blockingFirst();
        WalletActivity wallet = open(WalletActivity.class);
        // 12,345 gold shows with a grouping comma and as 1.2345 yuan cut to 1.23, the same 10,000
        // gold per yuan that makes 3000 gold the 0.3 yuan option below.
        assertEquals("12,345", text(wallet, R.id.tv_money1));
        assertEquals("≈ 1.23 元", text(wallet, R.id.tv_money2));
        RecyclerView history = wallet.findViewById(R.id.rv_data);
        // Only five of the seven entries show at first, newest first, so the 345 collect is row 0.
        assertEquals(5, history.getAdapter().getItemCount());
        assertEquals("+345金币", cell(history, 0, R.id.tv_gname));
        TextView more = wallet.findViewById(R.id.tv_more);
        assertEquals("点击查看更多", more.getText().toString());
        // Expanding shows all seven entries and leaves the link disabled.
        more.performClick();
        assertEquals(7, history.getAdapter().getItemCount());
        assertFalse(more.isEnabled());
        // The product section under the wallet lists five products.
        assertTrue(shown(wallet, R.id.ll_product12));
        assertEquals(5, ((RecyclerView) wallet.findViewById(R.id.rv_pro12)).getAdapter().getItemCount());

        tap(wallet, R.id.tv_tx);
        started(WithdrawalActivity.class);
        // The ll_jbd entry starts the main screen on its money tab and finishes the wallet.
        wallet.findViewById(R.id.ll_jbd).performClick();
        Intent tab = nextStarted();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(1, tab.getIntExtra(MainActivity.Companion.getItemKey(), 0));
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void walletWithoutHistoryOrWelfareAddressSaysSoAndHidesTheEntry() {
        login("13800000003");
        // An empty welfare address hides the ll_jbd entry that would lead to it.
        SPUtils.Companion.putData("main_flzx", "", "key");
        WalletActivity wallet = open(WalletActivity.class);
        // With no history, the more link shows an empty-state message instead.
        assertEquals("暂无获取金币记录", text(wallet, R.id.tv_more));
        assertFalse(shown(wallet, R.id.ll_jbd));

        gold(100); // a short history offers nothing more
        wallet = open(WalletActivity.class);
        // One entry is fewer than the five shown at first, so nothing is held back and the link
        // text is empty.
        assertEquals(1, ((RecyclerView) wallet.findViewById(R.id.rv_data)).getAdapter().getItemCount());
        assertEquals("", text(wallet, R.id.tv_more));
    }

    @Test
    public void withdrawalBindsAlipayThenWithdrawsWhatTheBalanceCovers() {
        login("13800000004");
        // 3000 gold covers exactly the first option, 0.3 yuan at 10,000 gold per yuan.
        gold(3000);
        WithdrawalActivity screen = open(WithdrawalActivity.class);
        RecyclerView options = screen.findViewById(R.id.rv_tx);
        // Four withdrawal options; the first is selected unless another row is clicked, as the
        // refusal test does.
        assertEquals(4, options.getAdapter().getItemCount());
        assertEquals("0.3元", cell(options, 0, R.id.tv_cash));
        // With nothing bound yet, withdrawing opens the binding dialog instead.
        tap(screen, R.id.tv_withdraw);
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.etName)).setText("张三");
        ((EditText) bind.findViewById(R.id.etAccount)).setText("zs@example.com");
        bind.findViewById(R.id.btBind).performClick();
        assertEquals("绑定成功", toast());
        assertFalse(bind.isShowing());
        // Mode "view" with empty fields reads the current binding back rather than changing it.
        assertEquals("zs@example.com", api().bindAlipay("", "", "view").blockingFirst().getData().getAlipayAccount());

        // Reopened so that the new screen sees the binding.
        screen = open(WithdrawalActivity.class);
        // This press withdraws the preselected 0.3 yuan option, spending all 3000 gold.
        tap(screen, R.id.tv_withdraw);
        assertEquals("提现成功", toast());
        started(WalletActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(0, balance());
        // getWithdrawalHistory lists the new withdrawal first, with its amount as a string.
        assertEquals("0.3", api().getWithdrawalHistory().blockingFirst().getData().get(0).getCash());
        // The records link still starts its screen from the screen that is finishing.
        tap(screen, R.id.tv_record);
        started(WithdrawalRecordActivity.class);
    }

    @Test
    public void withdrawalRefusesEmptyBindingFieldsAndAnAmountTheBalanceDoesNotCover() {
        login("13800000005");
        WithdrawalActivity screen = open(WithdrawalActivity.class);
        tap(screen, R.id.tv_withdraw);
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.etAccount)).setText("zs@example.com");
        bind.findViewById(R.id.btBind).performClick();
        // An empty name is refused with a toast.
        assertEquals("输入真实姓名", toast());
        screen = open(WithdrawalActivity.class); // a second try on a fresh screen (taps within 600 ms count once)
        tap(screen, R.id.tv_withdraw);
        bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.etName)).setText("张三");
        bind.findViewById(R.id.btBind).performClick();
        // With the name filled in and the account empty, the account prompt follows and the dialog
        // stays open.
        assertEquals("输入支付宝账号", toast());
        assertTrue(bind.isShowing());
        // Neither refusal bound anything, so the view call returns no data.
        assertNull(api().bindAlipay("", "", "view").blockingFirst().getData());

        // Mode "edit" binds directly through the service, without the dialog.
        api().bindAlipay("张三", "zs@example.com", "edit").blockingFirst();
        gold(3000);
        screen = open(WithdrawalActivity.class);
        ((RecyclerView) screen.findViewById(R.id.rv_tx)).getChildAt(1).performClick(); // 1元
        tap(screen, R.id.tv_withdraw);
        assertEquals("余额不足，无法提现", toast());
        // The refusal leaves the screen open, the balance at 3000 and no history entry.
        assertFalse(screen.isFinishing());
        assertEquals(3000, balance());
        assertTrue(api().getWithdrawalHistory().blockingFirst().getData().isEmpty());
    }

    @Test
    public void recordsShowEachWithdrawalWithTheProductsBeside() {
        login("13800000006");
        // 13,000 gold pays both withdrawals: 3000 for option "1" (0.3 yuan) and 10,000 for option
        // "2" (1 yuan).
        gold(13000);
        api().bindAlipay("张三", "zs@example.com", "edit").blockingFirst();
        api().withdraw("1", "alipay").blockingFirst();
        api().withdraw("2", "wechat").blockingFirst();
        WithdrawalRecordActivity records = open(WithdrawalRecordActivity.class);
        RecyclerView rows = records.findViewById(R.id.rv_dataw);
        // Newest first, so the second withdrawal is row 0.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("微信提现", cell(rows, 0, R.id.tv_type));
        assertEquals("1元", cell(rows, 0, R.id.tv_remain));
        assertEquals("支付宝提现", cell(rows, 1, R.id.tv_type));
        assertEquals("0.3元", cell(rows, 1, R.id.tv_remain));
        // The date line is the prefix plus a date and time in yyyy-MM-dd HH:mm:ss form.
        assertTrue(cell(rows, 1, R.id.tv_date).matches("日期: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // With records present, the empty state hides and the product section shows its five
        // products.
        assertFalse(shown(records, R.id.ll_empty));
        assertTrue(shown(records, R.id.ll_product12));
        assertEquals(5, ((RecyclerView) records.findViewById(R.id.rv_pro12)).getAdapter().getItemCount());
    }

    @Test
    public void recordsWithoutWithdrawalsShowTheEmptyStateLeadingToTheProducts() {
        login("13800000007");
        WithdrawalRecordActivity records = open(WithdrawalRecordActivity.class);
        // Without withdrawals, the empty state replaces the product section, and its link opens
        // the product list and closes the records.
        assertTrue(shown(records, R.id.ll_empty));
        assertFalse(shown(records, R.id.ll_product12));
        tap(records, R.id.tv_to_m);
        started(ProductsActivity.class);
        assertTrue(records.isFinishing());
    }

    /** Makes the local time now half past the given hour. */
    private static void hour(int h) {
        // Offset in minutes: the wanted minute of the day minus the minutes since the epoch,
        // wrapped into 0..1439 by floorMod. For example, at 10:00 UTC with h 9, 570 minus 600
        // gives -30, which wraps to 1410.
        int m = (int) Math.floorMod(h * 60 + 30 - System.currentTimeMillis() / 60_000, 24 * 60);
        // Offsets of twelve hours or more are folded to the negative side, which keeps them within
        // -12:00..+11:59; 1410 becomes -30.
        if (m >= 12 * 60) m -= 24 * 60;
        // -30 gives "GMT-00:30", which makes 10:00 UTC read as 09:30 local; getTimeZone falls back
        // to GMT for an ID it cannot parse, so the sign and the two-digit fields matter.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60)));
    }

    /** Signs today in as the sign-in page's button does. */
    private static void signToday(String token) throws IOException {
        // Posts a form body straight to the sign-in endpoint under the base URL, outside Retrofit.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.INSTANCE.getBase_url() + "h5/sign").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + token).getBytes());
        // getResponseCode sends the request and waits for the reply; any code other than 200 fails
        // the test.
        assertEquals(200, c.getResponseCode());
    }

    private static String startedUrl() {
        // Pops the next started intent; null means nothing more was started.
        Intent next = nextStarted();
        if (next == null) return null;
        // Anything started here must be the web page screen, and its address extra is returned.
        assertEquals(Web3Activity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(Web3Activity.Companion.getKEY_URL());
    }

    @Test
    public void unsignedDayOpensTheSignInPageFromTheMainScreen() {
        String token = login("13900000001");
        SPUtils.Companion.putData("first", 1, "key");
        // Opening the main screen on a day that is not yet signed in starts the sign-in page.
        open(MainActivity.class);
        String signIn = SPUtils.Companion.getData("main_qiandao", "", "key");
        assertEquals(signIn + "?phone=13900000001&token=" + token, startedUrl());
        // A second pop returns null, so exactly one page opened.
        assertNull(startedUrl());
    }

    @Test
    public void signInPageStaysShutOnASignedDayOrAMissingCondition() throws IOException {
        String token = login("13900000002");
        // A bare Activity is enough to call postDailySign and to start the page from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String signIn = SPUtils.Companion.getData("main_qiandao", "", "key");
        // Each entry removes one condition: the ad switch, the sign-in address, or the stored
        // token through a login with an empty token.
        Runnable[] unset = {
                () -> SPUtils.Companion.putData("csj_switch", 0, "key"),
                () -> SPUtils.Companion.putData("main_qiandao", "", "key"),
                () -> login("13900000002", "")};
        for (Runnable r : unset) {
            r.run();
            // With one condition missing, postDailySign opens no page.
            NetTool.INSTANCE.postDailySign(activity);
            assertNull(startedUrl());
            // All three conditions are restored before the next entry, so each pass removes
            // exactly one.
            SPUtils.Companion.putData("csj_switch", 1, "key");
            SPUtils.Companion.putData("main_qiandao", signIn, "key");
            login("13900000002", token);
        }
        // With every condition back but today already signed in, still no page opens.
        signToday(token);
        NetTool.INSTANCE.postDailySign(activity);
        assertNull(startedUrl());
    }

    @Test
    public void drinkWaterPageOpensFromTheMainScreenAtAListedHour() throws IOException {
        hour(9); // before signing in: the server's day follows the zone too
        String token = login("13900000003");
        // Signed in today, so the first page the main screen starts is the drink-water one.
        signToday(token);
        SPUtils.Companion.putData("first", 1, "key");
        SPUtils.Companion.putData("is_drink_water", 0L, PKG); // never shown before
        long before = System.currentTimeMillis() / 1000;
        open(MainActivity.class);
        String water = SPUtils.Companion.getData("main_hsdk", "", "key");
        // At 09:30 local time the reminder is slot 2, passed as number.
        assertEquals(water + "?phone=13900000003&token=" + token + "&number=2", startedUrl());
        // The reminder stores the current time in seconds, so the value must fall between the
        // times read before and after opening.
        long recorded = SPUtils.Companion.getData("is_drink_water", 0L, PKG);
        assertTrue(recorded >= before && recorded <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void drinkWaterKeepsToItsHoursAndGaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // hour, minutes since the last reminder, slot number expected (0: nothing opens)
        int[][] cases = {
                {7, 61, 1}, {7, 60, 0}, {9, 61, 2}, {11, 61, 3}, {12, 6, 4}, {12, 5, 0}, {15, 181, 5}, {15, 180, 0},
                {18, 181, 6}, {20, 121, 7}, {20, 120, 0}, {22, 121, 8}, {8, 600, 0}, {23, 600, 0}, {0, 600, 0}};
        // Hours 7, 9, 11, 12, 15, 18, 20 and 22 map to slots 1 to 8, while 8, 23 and 0 open
        // nothing even after 600 minutes. Each pair, such as 61 and 60, shows the gap must exceed
        // 60 minutes at 7, 5 at 12, 180 at 15 and 120 at 20.
        for (int[] c : cases) {
            hour(c[0]);
            // The last reminder time is stored in seconds, c[1] minutes before now.
            long last = System.currentTimeMillis() / 1000 - c[1] * 60L;
            SPUtils.Companion.putData("is_drink_water", last, PKG);
            // Each case runs in a zone where it is half past its hour.
            NetTool.INSTANCE.startDrinkWater(activity);
            String url = startedUrl();
            long recorded = SPUtils.Companion.getData("is_drink_water", 0L, PKG);
            String at = c[0] + "h after " + c[1] + " min";
            if (c[2] == 0) {
                // When nothing opens, the stored time is left exactly as set.
                assertNull(at, url);
                assertEquals(at, last, recorded);
            } else {
                assertTrue(at + ": " + url, url.endsWith("&number=" + c[2]));
                // When the page opens, the stored time moves to now, at least c[1] minutes past
                // the old one.
                assertTrue(at, recorded >= last + c[1] * 60L);
            }
        }
    }
}
