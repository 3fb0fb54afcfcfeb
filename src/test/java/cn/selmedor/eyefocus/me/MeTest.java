/*
 * Covers the me tab of MainActivity, opened on item 2, against the API server replacement. It
 * tests the tab's entries: official account, article, about, agreements, customer service and
 * clearing the cache. It also tests the ad management screen, logout with and without ads, and
 * account cancellation. The helpers mark the privacy dialog as agreed and drain the intents the
 * main and settings screens start by themselves, so later intent checks see only what a tap
 * caused. State is read from two SPUtils preference files: "key" and the package-named file
 * holding the token and the ad toggle.
 */
package cn.selmedor.eyefocus.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.net.RetrofitUtil;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool;
import cn.selmedor.eyefocus.view.CancellationActivity;
import cn.selmedor.eyefocus.view.LoginPhoneActivity;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.SettingActivity;
import cn.selmedor.eyefocus.view.UsActivity;
import cn.selmedor.eyefocus.view.Web3Activity;
import cn.selmedor.eyefocus.view.YxglActivity;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.ApiService;

/** The me tab, ad management, logout and account cancellation, against the API server replacement. */
public class MeTest extends AppTest {
    /**
     * Name of the preference file that holds the token and the ad management toggle.
     */
    private static final String PKG = "cn.selmedor.eyefocus";

    @Before
    public void noAdListenerOfAnEarlierScreen() {
        AdHalfScreenTool.setOnListener(null);
    }

    private static ApiService api() {
        return RetrofitUtil.Companion.getRetrofitService();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent meTab() {
        SPUtils.Companion.putData("first", 1, "key");
        // Item 2 of the main screen is the me tab; "first" set to 1 skips the privacy dialog.
        return new Intent(app(), MainActivity.class).putExtra(MainActivity.Companion.getItemKey(), 2);
    }

    private static MainActivity me() {
        MainActivity main = open(MainActivity.class, meTab());
        idle();
        while (nextStarted() != null) ; // what the main screen opened by itself
        return main;
    }

    private static void tap(View v) {
        v.performClick();
        idle();
    }

    private static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** A second tap on the same view counts only after 600 ms. */
    private static void tapAgain(Activity a, int id) throws InterruptedException {
        Thread.sleep(610);
        tap(a, id);
    }

    private static String url(Intent web) {
        // The address the app hands Web3Activity as an extra.
        return web.getStringExtra(Web3Activity.Companion.getKEY_URL());
    }

    private static String key(String name) {
        return SPUtils.Companion.getData(name, "", "key");
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void meTabShowsTheMaskedPhoneAndTheWalletOnceLoggedIn() {
        login("13812345678");
        // Gives the wallet 12345, which the tab shows twice and as 1.23, the same value divided by
        // 10000 and shown to two places.
        api().collectGold("1", "12345").blockingFirst();
        MainActivity main = me();
        TextView name = main.findViewById(R.id.tv_name);
        assertEquals("138****5678", name.getText().toString());
        // Logged in, the name shows the masked phone and is not clickable.
        assertFalse(name.isEnabled());
        assertEquals("12345", text(main, R.id.tv_m1));
        assertEquals("12345", text(main, R.id.tv_m2));
        assertEquals("1.23", text(main, R.id.tv_m3));
    }

    @Test
    public void walletErrorIsShownAndLeavesTheLabels() {
        login("13812345678");
        api().collectGold("1", "100").blockingFirst();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, meTab()).setup();
        // Nothing answers on port 1, so every request through the new service fails.
        RetrofitUtil.Companion.setRetrofitService(RetrofitUtil.Companion.getService("http://127.0.0.1:1/", ApiService.class));
        c.pause().resume(); // the wallet is asked for again, from a server that does not answer
        String error = toast();
        // The error toast names the unreachable host and port.
        assertTrue(error, error.contains("127.0.0.1:1"));
        // After the failure the wallet still shows the value from the earlier answer.
        assertEquals("100", text(c.get(), R.id.tv_m1));
    }

    @Test
    public void loggedOutTheNameAndTheArticleOpenTheLogin() {
        MainActivity main = me();
        TextView name = main.findViewById(R.id.tv_name);
        assertEquals("点击登录", name.getText().toString());
        assertTrue(name.isEnabled());
        // Logged out, the wallet reads "0" and the name invites a login.
        assertEquals("0", text(main, R.id.tv_m1));
        tap(name);
        started(LoginPhoneActivity.class);
        tap(main, R.id.iv_wz);
        started(LoginPhoneActivity.class);
    }

    @Test
    public void officialAccountDialogCopiesTheWordAndOpensWeChat() throws InterruptedException {
        login("13812345678");
        MainActivity main = me();
        tap(main, R.id.tv_setting1);
        Dialog gzh = dialog();
        assertTrue(gzh.isShowing());
        assertEquals("护眼小助手", ((TextView) gzh.findViewById(R.id.tv_name1)).getText().toString());
        assertEquals("护眼小助手", ((TextView) gzh.findViewById(R.id.tv_name2)).getText().toString());
        ImageView img = gzh.findViewById(R.id.iv_img);
        // Polls up to 250 times at 20 ms, about 5 s, for the server's image to be loaded into the
        // dialog.
        for (int i = 0; i < 250 && img.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull("the server's image shows", img.getDrawable());

        tap(gzh.findViewById(R.id.tv_copy));
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("护眼小助手", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制完成", toast());
        Intent wechat = nextStarted();
        // Copying opens WeChat's launcher screen explicitly by component.
        assertEquals("com.tencent.mm/.ui.LauncherUI", wechat.getComponent().flattenToShortString());
        assertEquals(Intent.ACTION_MAIN, wechat.getAction());
        assertTrue(wechat.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(gzh.isShowing());
    }

    @Test
    public void entriesOpenTheArticleAboutAndAgreementPages() {
        login("13812345678");
        MainActivity main = me();
        tap(main, R.id.tv_setting3);
        Intent article = started(Web3Activity.class);
        // The article entry opens the server's h5 article page titled "护眼小知识".
        assertTrue(url(article), url(article).endsWith("/h5/article"));
        assertEquals("护眼小知识", article.getStringExtra(Web3Activity.Companion.getKEY_TITLE()));
        tap(main, R.id.iv_wz);
        // The article image opens the same address as the article entry.
        assertEquals(url(article), url(started(Web3Activity.class)));

        tap(main, R.id.tv_setting4);
        UsActivity us = open(UsActivity.class, started(UsActivity.class));
        // The about screen shows the app name followed by " v1.0".
        assertEquals(app().getString(R.string.app_name) + " v1.0", text(us, R.id.tv_us));

        tap(main, R.id.tv_setting5);
        assertEquals(key("privacy_agreement"), url(started(Web3Activity.class)));
        tap(main, R.id.tv_setting6);
        assertEquals(key("user_agreement"), url(started(Web3Activity.class)));
        assertTrue(key("user_agreement").endsWith("/h5/user_agreement"));
    }

    @Test
    public void customerServiceOnlyWithItsAddressAndItsButtonLoadsIt() throws InterruptedException {
        String kf = key("customer_service");
        // The stored customer service address is the server's /h5/kefu page; clearing it must stop
        // the entry from showing any dialog.
        assertTrue(kf.endsWith("/h5/kefu"));
        SPUtils.Companion.putData("customer_service", "", "key");
        MainActivity main = me();
        tap(main, R.id.tv_setting2);
        assertNull(dialog());

        SPUtils.Companion.putData("customer_service", kf, "key");
        // tv_setting2 is tapped a second time, so the tap waits out the guard.
        tapAgain(main, R.id.tv_setting2);
        Dialog dialog = dialog();
        tap(dialog.findViewById(R.id.tv_bt));
        WebView page = main.findViewById(R.id.webView);
        assertEquals(kf, shadowOf(page).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
        // a link of the page that is not http goes to the app that handles it
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/chat"));
        assertEquals("weixin://dl/chat", nextStarted().getDataString());
        // From here a startActivity that no app resolves fails; the page still reports the link as
        // handled, and the screen does not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles it on this device
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/chat"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws IOException {
        MainActivity main = me();
        // Both the internal and the external cache folders are filled, each with a subfolder, and
        // both must end up empty.
        File[] dirs = {app().getCacheDir(), app().getExternalCacheDir()};
        for (File dir : dirs) {
            new File(dir, "sub").mkdirs();
            assertTrue(new File(dir, "sub/a.tmp").createNewFile());
            assertTrue(new File(dir, "b.tmp").createNewFile());
        }
        tap(main, R.id.tv_setting7);
        for (File dir : dirs) assertEquals(0, dir.listFiles().length);
        // The toast comes after a delay, reached by idling one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    private static boolean adShown(Activity a, int id) {
        // An ad counts as shown once its container has a child view.
        return ((FrameLayout) a.findViewById(id)).getChildCount() > 0;
    }

    @Test
    public void adManagementToggleIsKeptAndAdsLoadOnlyWithTheSwitchOnAndTheToggleOff() {
        // With the switch on, ads load while the toggle is off.
        SPUtils.Companion.putData("csj_switch", 1, "key");
        YxglActivity screen = open(YxglActivity.class);
        idle();
        assertTrue(adShown(screen, R.id.fl_1));
        tap(screen, R.id.tv_p);
        assertTrue(screen.findViewById(R.id.tv_p).isSelected());
        // The read uses false as its default, so true proves the toggle was written.
        assertTrue(SPUtils.Companion.getData("yxgl", false, PKG));

        screen = open(YxglActivity.class);
        idle();
        assertTrue(screen.findViewById(R.id.tv_p).isSelected());
        // A new screen keeps the toggle selected and loads no ad.
        assertFalse(adShown(screen, R.id.fl_1));
        tap(screen, R.id.tv_p);
        // The read uses true as its default, so false proves the toggle was written as off.
        assertFalse(SPUtils.Companion.getData("yxgl", true, PKG));
        assertTrue(adShown(screen, R.id.fl_2));

        // With the switch off, no ad loads.
        SPUtils.Companion.putData("csj_switch", 0, "key");
        screen = open(YxglActivity.class);
        idle();
        assertFalse(screen.findViewById(R.id.tv_p).isSelected());
        assertFalse(adShown(screen, R.id.fl_1));
    }

    private static String token() {
        return SPUtils.Companion.getData("token", "", PKG);
    }

    private static void loggedOutToMain() {
        assertEquals("", token());
        Intent main = started(MainActivity.class);
        // Logout returns to the main screen with its login extra set to true.
        assertTrue(main.getBooleanExtra(MainActivity.Companion.getLoginKey(), false));
    }

    private static SettingActivity settings() {
        // tv_setting8 on the me tab opens settings; the drain below discards what settings starts
        // by itself.
        tap(me(), R.id.tv_setting8);
        SettingActivity settings = open(SettingActivity.class, started(SettingActivity.class));
        idle();
        while (nextStarted() != null) ;
        return settings;
    }

    @Test
    public void logoutWithoutAdsAsksForASecondTap() throws InterruptedException {
        login("13812345678");
        SPUtils.Companion.putData("csj_switch", 0, "key");
        // The server's ad switch is also off, so no ad flow runs on either side.
        ApiServer.setAdSwitch(0);
        SettingActivity settings = settings();
        assertTrue(settings.findViewById(R.id.tv_exit).isShown());
        tap(settings, R.id.tv_exit);
        assertEquals("再次点击退出登录", toast());
        // The first tap only asks for a second tap; the token is still stored.
        assertFalse(token().isEmpty());
        tapAgain(settings, R.id.tv_exit);
        loggedOutToMain();

        settings = open(SettingActivity.class);
        // Once logged out, settings hides both the exit and the cancellation entries.
        assertFalse(settings.findViewById(R.id.tv_exit).isShown());
        assertFalse(settings.findViewById(R.id.tv_cancellation).isShown());
    }

    private static Dialog exitDialog(SettingActivity settings, int tip) {
        Dialog d = dialog();
        assertTrue(d.isShowing());
        // The dialog's tip tells the steps apart: pump2 for the first, pump1 for the last.
        assertEquals(settings.getString(tip), ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
        assertFalse(token().isEmpty());
        return d;
    }

    @Test
    public void logoutWithAdsGoesThroughTheAdAndTheExitDialogsFirst() {
        login("13812345678");
        SPUtils.Companion.putData("csj_switch", 1, "key"); // as an earlier start stored it: the main screen loads the ads
        SettingActivity settings = settings();
        tap(settings, R.id.tv_exit); // the half-screen ad plays and closes
        Dialog step2 = exitDialog(settings, R.string.pump2);
        tap(step2.findViewById(R.id.tv_exit)); // a reward video
        assertFalse(step2.isShowing());
        Dialog step3 = exitDialog(settings, R.string.pump1);
        // On the last step the first progress marker is selected.
        assertTrue(step3.findViewById(R.id.iv_pro_1).isSelected());
        tap(step3.findViewById(R.id.tv_exit)); // the last reward video
        loggedOutToMain();
    }

    @Test
    public void cancellationWaitsOutItsCountdownThenTheServerForgetsTheUser() throws InterruptedException {
        // The token is kept so the test can log back in with it after the account is cancelled.
        String token = login("13812345678");
        SPUtils.Companion.putData("csj_switch", 0, "key");
        CancellationActivity screen = open(CancellationActivity.class);
        TextView sub = screen.findViewById(R.id.tv_sub);
        // After 9 s the countdown is still running and shows a single-digit number of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(sub.isEnabled());
        assertTrue(sub.getText().toString(), sub.getText().toString().matches("我同意以上条款，并申请注销\\(\\ds\\)"));
        // By 11 s in all, the countdown has ended and the button is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sub.isEnabled());
        assertEquals("我同意以上条款，并申请注销", sub.getText().toString());
        tap(sub);
        assertEquals("再次点击注销用户", toast());
        tapAgain(screen, R.id.tv_sub);
        loggedOutToMain();
        login("13812345678", token);
        // With the old token the server answers status 303, meaning the user is gone.
        assertEquals(303, api().getUserInfo().blockingFirst().getStatus());
    }
}
