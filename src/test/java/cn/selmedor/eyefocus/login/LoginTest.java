/*
 * Drives each login path end to end under Robolectric against the server replacement: SMS code
 * from a gated home entry, WeChat login followed by phone binding, the login dialog, the one-click
 * page with a SIM number, and the agreement links. Each test follows the intents the app starts,
 * opening each next screen from the very intent started. It then checks three things: what is
 * stored in the app's preferences (phone, token, unionid), whom the server now reports through the
 * current Retrofit service, and that the local user row and its first event exist. Taps go through
 * tap, which waits out the app's repeat-tap guard when the same view is tapped twice.
 */
package cn.selmedor.eyefocus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.app.MyApp;
import cn.selmedor.eyefocus.bean.WX2Bean;
import cn.selmedor.eyefocus.manager.EventModelManager;
import cn.selmedor.eyefocus.manager.UserModelManager;
import cn.selmedor.eyefocus.net.NetTool;
import cn.selmedor.eyefocus.net.RetrofitUtil;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.view.LoginPhone2Activity;
import cn.selmedor.eyefocus.view.LoginPhoneActivity;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.Web3Activity;
import cn.selmedor.eyefocus.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** SMS-code login, WeChat login with phone binding, the dialog login and the agreement links. */
public class LoginTest extends AppTest {

    /**
     * Reads from the "cn.selmedor.eyefocus" preference file with "" as default, so a key never
     * written reads as "", which the tests use to mean nothing was stored.
     */
    private static String sp(String name) {
        return SPUtils.Companion.getData(name, "", "cn.selmedor.eyefocus");
    }

    /**
     * Takes the first started intent for the class and opens the activity from that same intent,
     * so whatever extras the app put in it reach the new screen; fails with the class name if
     * nothing was started.
     */
    private static <T extends Activity> T follow(Class<T> cls) {
        Intent i = firstStarted(cls);
        assertTrue(cls.getSimpleName() + " started", i != null);
        return open(cls, i);
    }

    private static MainActivity openMain() {
        SPUtils.Companion.putData("first", 1, "key"); // the privacy dialog was agreed on an earlier start
        return open(MainActivity.class);
    }

    private static void text(Object holder, int id, String s) {
        // The holder must be a Dialog or an Activity, since anything else fails the Activity cast;
        // the id must name an EditText in it.
        EditText e = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        e.setText(s);
    }

    /** A tap; the app's clickWithTrigger ignores a second tap on the same view within 600 ms. */
    private static void tap(View v, boolean again) throws InterruptedException {
        // 610 ms leaves a 10 ms margin past the 600 ms window, so the second tap on the same view
        // is not swallowed.
        if (again) Thread.sleep(610);
        v.performClick();
        // Runs what the click posted, so the intents, toasts and dialogs it causes are there for
        // the next assertion.
        idle();
    }

    /** LoginPhoneActivity: types the phone, ticks the agreement if asked, taps "获取验证码". */
    private static void askCode(LoginPhoneActivity page, String phone, boolean agree) throws InterruptedException {
        text(page, R.id.ed_phone, phone);
        // The tick comes before the code button because the page refuses to send a code while the
        // agreement is unticked.
        if (agree) tap(page.findViewById(R.id.iv_check), false);
        tap(page.findViewById(R.id.tv_code), false);
    }

    private static String phoneOnServer() {
        // Asks the current service for the user and blocks on the first answer; the service
        // carries a token, so the phone returned shows whom the server takes as logged in, and ""
        // means a user without a phone.
        return RetrofitUtil.Companion.getRetrofitService().getUserInfo().blockingFirst().getData().getPhone();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s, then asserts once more so a timeout fails
        // rather than passing silently.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    /** The login made the phone's local user (written on a thread of its own) with its first event. */
    private static void assertLocalUser(String phone) throws InterruptedException {
        // Both conditions must hold: the user row exists and exactly one event row belongs to that
        // phone.
        waitFor(() -> new UserModelManager().query(phone) != null && new EventModelManager().queryAll_phone(phone).size() == 1);
    }

    @Test
    public void smsLoginFromAGatedHomeEntry() throws Exception {
        openMain().findViewById(R.id.ll_sl_2).performClick(); // 视力检测 while logged out
        idle();
        LoginPhoneActivity page = follow(LoginPhoneActivity.class);
        askCode(page, "13800000001", true);
        // Sending the code finishes the phone page; the code page is started in its place.
        assertTrue(page.isFinishing());
        LoginPhone2Activity page2 = follow(LoginPhone2Activity.class);
        // Kept so the test can show that a successful login replaced the service rather than
        // reusing it.
        Object before = RetrofitUtil.Companion.getRetrofitService();
        typeCode(page2, codeFromToast());
        assertTrue(page2.isFinishing());
        assertEquals("13800000001", sp("phone"));
        assertNotSame(before, RetrofitUtil.Companion.getRetrofitService());
        assertEquals("13800000001", phoneOnServer()); // the rebuilt service carries the new token
        assertLocalUser("13800000001");
    }

    @Test
    public void wechatLoginThenBindPhone() throws Exception {
        WXEntryActivity wx = open(WXEntryActivity.class);
        // No WeChat client is installed on the test device, so the entry screen toasts and
        // finishes; wechatLogin is then called directly with a hand-made user.
        assertEquals("您还未安装微信客户端", toast());
        assertTrue(wx.isFinishing());
        // WeChat's code, token and user-info legs go to WeChat's hosts: the app's own leg follows them.
        WX2Bean user = new WX2Bean();
        user.setOpenid("o1");
        user.setUnionid("u1");
        wx.wechatLogin(user);
        assertEquals("u1", sp("unionid"));
        // The WeChat user has no phone on the server yet, which is what makes the main screen's
        // resume ask for one.
        assertEquals("", phoneOnServer());

        openMain(); // its resume asks for a phone
        LoginPhoneActivity page = follow(LoginPhoneActivity.class);
        // The title shows the page is in bind mode rather than login mode.
        assertEquals(page.getString(R.string.can_bind_phone), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        askCode(page, "13800000002", true);
        LoginPhone2Activity page2 = follow(LoginPhone2Activity.class);
        typeCode(page2, codeFromToast());
        assertEquals("绑定成功", toast());
        assertTrue(page2.isFinishing());
        assertEquals("13800000002", sp("phone"));
        assertEquals("13800000002", phoneOnServer());
        assertLocalUser("13800000002");
    }

    @Test
    public void dialogLoginBindsAndSeedsTheLocalUser() throws Exception {
        MainActivity main = openMain();
        // Counting the dialogs shown so far lets the check below hold whatever dialogs earlier
        // steps showed.
        int shown = ShadowDialog.getShownDialogs().size();
        NetTool.INSTANCE.goLogin2(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second call while the first dialog is up must not show another.
        NetTool.INSTANCE.goLogin2(main);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // one dialog at a time
        text(dialog, R.id.ed_phone, "13800000003");
        tap(dialog.findViewById(R.id.tv_code), false);
        assertFalse(dialog.findViewById(R.id.tv_code).isEnabled()); // the countdown runs
        text(dialog, R.id.ed_code, codeFromToast());
        tap(dialog.findViewById(R.id.tv_login), false);
        // A successful login dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("13800000003", sp("phone"));
        assertEquals("13800000003", phoneOnServer());
        assertLocalUser("13800000003");
    }

    @Test
    public void agreementLinksOpenTheStoredAddresses() {
        TextView check = open(LoginPhoneActivity.class).findViewById(R.id.tv_check);
        // The agreement text has two clickable spans, matched by index to the user agreement and
        // then the privacy agreement.
        ClickableSpan[] links = ((Spanned) check.getText()).getSpans(0, check.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] keys = {"user_agreement", "privacy_agreement"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(check);
            Intent web = firstStarted(Web3Activity.class);
            String url = SPUtils.Companion.getData(keys[i], "", "key");
            // The address stored under each key is the server replacement's h5 page of the same
            // name.
            assertEquals("http://127.0.0.1:18080/h5/" + keys[i], url);
            WebView view = open(Web3Activity.class, web).findViewById(R.id.webView);
            // The web screen loads exactly the stored address, unchanged.
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void phonePageRefusesABadPhoneAndAnUncheckedAgreement() throws Exception {
        // Three refusals: a first digit other than 1, only ten digits, and a valid number with the
        // agreement unticked.
        askCode(open(LoginPhoneActivity.class), "23800000004", true);
        assertEquals("请输入正确的手机号", toast());
        askCode(open(LoginPhoneActivity.class), "1380000000", true);
        assertEquals("请输入正确的手机号", toast());
        askCode(open(LoginPhoneActivity.class), "13800000004", false);
        assertEquals("请阅读并同意相关协议", toast());
        // None of the three attempts reached the code page.
        assertNull(firstStarted(LoginPhone2Activity.class));
    }

    @Test
    public void wrongCodeIsRefusedAndResendGivesANewWorkingCode() throws Exception {
        LoginPhone2Activity page = codePage("13800000005");
        String code = codeFromToast();
        // Picks a code that cannot match: "0000" unless the real code is "0000", then "1111".
        typeCode(page, code.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误，请重新输入", toast());
        assertFalse(page.isFinishing());
        // A refused code stores no token.
        assertEquals("", sp("token"));

        TextView send = page.findViewById(R.id.tv_send);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("s后重新发送"));
        // Idling 60 s of looper time runs the resend countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("重新发送", send.getText().toString());
        tap(send, false);
        assertFalse(send.isEnabled());
        typeCode(page, codeFromToast()); // the code of the newest message, checked with the newest key
        assertTrue(page.isFinishing());
        assertEquals("13800000005", sp("phone"));
    }

    @Test
    public void wechatCancelDenialAndRefusalStoreNothing() {
        WXEntryActivity wx = open(WXEntryActivity.class);
        // One response object is reused, with only its error code changed between the two calls.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wx.onResp(resp);
        assertEquals("已取消微信登录", toast());
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        wx.onResp(resp);
        assertEquals("微信授权失败", toast());
        WX2Bean user = new WX2Bean();
        user.setOpenid("o1");
        user.setUnionid("");
        wx.wechatLogin(user); // the server refuses a login without unionid
        assertEquals("微信登录失败", toast());
        assertEquals("", sp("token"));
        assertEquals("", sp("unionid"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null if none does. Views that are not ViewGroups are not descended into.
     */
    private static TextView withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A logged-out tap on the entry opens the one-click page, during which ads are off. */
    private static Dialog oneClickPage(View entry) throws InterruptedException {
        // The same entry view is tapped on every call, so each tap waits out the repeat-tap guard.
        tap(entry, true);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // Ads stay off while the one-click page is showing.
        assertFalse(MyApp.Companion.getInstance().getCsjEnabled());
        return page;
    }

    @Test
    public void oneClickPageWithASimNumberLogsItInOrLeadsToTheOtherLogins() throws Exception {
        // The property supplies the SIM number for the one-click page; the finally clears it so
        // later tests run without one.
        System.setProperty("quicklogin.simNumber", "13800000008");
        try {
            View entry = openMain().findViewById(R.id.ll_sl_2); // 视力检测 while logged out
            // The two arrays pair by index: phone login opens LoginPhoneActivity, WeChat opens
            // WXEntryActivity, and the third way starts nothing.
            int[] ways = {R.id.phone_login, R.id.ivWxType, R.id.ivOtherTypeType};
            Class<?>[] opens = {LoginPhoneActivity.class, WXEntryActivity.class, null};
            for (int i = 0; i < 3; i++) {
                Dialog page = oneClickPage(entry);
                page.findViewById(ways[i]).performClick();
                idle(); // the page's close reaches its callbacks through the main looper
                assertFalse(page.isShowing());
                // Closing the page turns ads back on, whichever way it was closed.
                assertTrue(MyApp.Companion.getInstance().getCsjEnabled());
                Intent next = nextStarted();
                // Compares class names with null kept on both sides, so the third way passes only
                // if no activity was started.
                assertEquals(opens[i] == null ? null : opens[i].getName(), next == null ? null : next.getComponent().getClassName());
            }
            Dialog page = oneClickPage(entry);
            // The number is shown masked: its first three and last four digits, as in 138****0008.
            assertNotNull(withText(page.getWindow().getDecorView(), "138****0008"));
            withText(page.getWindow().getDecorView(), "本机号码一键登录").performClick();
            idle();
            assertFalse(page.isShowing());
            assertTrue(MyApp.Companion.getInstance().getCsjEnabled());
            assertEquals("13800000008", sp("phone"));
            assertEquals("13800000008", phoneOnServer());
            assertLocalUser("13800000008");
        } finally {
            System.clearProperty("quicklogin.simNumber");
        }
    }

    @Test
    public void dialogRefusesBadInputAndAWrongCode() throws Exception {
        NetTool.INSTANCE.goLogin2(openMain());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView send = dialog.findViewById(R.id.tv_code);
        text(dialog, R.id.ed_phone, "1380000000");
        tap(send, false);
        assertEquals("请输入正确的手机号", toast());
        // A refused phone starts no countdown, so the send button stays enabled.
        assertTrue(send.isEnabled());
        text(dialog, R.id.ed_phone, "13800000007");
        // This is the second tap on the same send view, so it waits out the guard.
        tap(send, true);
        String code = codeFromToast();
        // "12" is too short to be a code, so it is refused before any check against the server.
        text(dialog, R.id.ed_code, "12");
        tap(dialog.findViewById(R.id.tv_login), false);
        assertEquals("请输入正确的验证码", toast());
        text(dialog, R.id.ed_code, code.equals("0000") ? "1111" : "0000");
        // The login button is tapped again, so this tap also waits out the guard.
        tap(dialog.findViewById(R.id.tv_login), true);
        assertTrue(dialog.isShowing());
        assertEquals("", sp("token"));
        // After a wrong code the dialog stays up and is still the one NetTool holds.
        assertSame(dialog, NetTool.INSTANCE.getDialog());
    }
}
