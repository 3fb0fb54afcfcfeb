package cn.selmedor.eyefocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import cn.selmedor.eyefocus.bean.PhoneCodeBean;
import cn.selmedor.eyefocus.net.Constant;
import cn.selmedor.eyefocus.net.RetrofitUtil;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.tool.ActivityStack;
import cn.selmedor.eyefocus.tool.PhoneCodeView;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.view.LoginPhone2Activity;
import cn.selmedor.eyefocus.view.LoginPhoneActivity;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.ApiService;

/**
 * Base of the app's tests: the API server replacement on the port of the app's base_url, a fresh server state and
 * app-wide singletons per test, and the app's RxJava work run in line so each reply is handled before the call
 * returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One server serves the whole class; each test clears its state with reset() rather than
     * restarting it.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // The port must match the app's base_url, or the app's requests never reach this server.
        server = ApiServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        // MyApp.onCreate has already asked for the H5 addresses on a real io thread: let that reply land first.
        long end = System.currentTimeMillis() + 30_000;
        // Polls until the startup reply is stored, idling the main looper so its handler can run;
        // gives up with an error after 30 s.
        while (SPUtils.Companion.getData("user_agreement", "", "key").isEmpty()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("MyApp got no H5 addresses from the API server replacement in 30 s");
            idle();
        }
        // The drink-water reminder was just shown: no test meets its page by chance at a reminder hour.
        SPUtils.Companion.putData("is_drink_water", System.currentTimeMillis() / 1000, RuntimeEnvironment.getApplication().getPackageName());
        server.reset();
        // Trampoline runs io and main-thread work on the calling thread, so a request's subscriber
        // has run before the call returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Rebuilt from what is stored now, after the schedulers are swapped, so no service from an
        // earlier test stays in use.
        RetrofitUtil.Companion.setRetrofitService(RetrofitUtil.Companion.getService(Constant.INSTANCE.getBase_url(), ApiService.class));
        // Drops activities that an earlier test left on the app's own stack.
        ActivityStack.Companion.getScreenManager().clearAllActivity();
    }

    @After
    public void resetRx() {
        // Puts back the real schedulers, so the next test's app start does not run in line.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        // The service outlives the test: the next app's start (MyApp's first request) uses it.
        RetrofitUtil.Companion.setRetrofitService(RetrofitUtil.Companion.getService(Constant.INSTANCE.getBase_url(), ApiService.class));
    }

    /** Runs what is posted to the main looper (ad stand-ins, Handler.post, clicks' follow-ups). */
    protected static void idle() {
        // 100 ms of looper time runs what was posted and short delays, but not longer ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Logs a phone in on the server through the app's service (SMS code from the server's message); returns the token. */
    protected static String login(String phone) {
        ApiService api = RetrofitUtil.Companion.getRetrofitService();
        // blockingFirst returns the reply; with the trampoline it has already been handled.
        PhoneCodeBean sent = api.sendPhoneCode(phone, "").blockingFirst();
        // The code is the four digits that follow the lead-in in the message; group(1) needs
        // find() to have matched.
        Matcher code = Pattern.compile("验证码是(\\d{4})").matcher(sent.getData().getSmsMsg());
        code.find();
        String token = api.verifyPhoneCode(sent.getData().getVerification_key(), code.group(1), phone, "cn.selmedor.eyefocus", "official")
                .blockingFirst().getToken();
        // Stored and the service rebuilt, so later requests carry this token.
        login(phone, token);
        return token;
    }

    /** The code in the latest toast: the server's SMS message, which the app shows. */
    protected static String codeFromToast() {
        Matcher m = Pattern.compile("验证码是(\\d{4})").matcher(toast());
        assertTrue(m.find());
        return m.group(1);
    }

    /** Types a code into LoginPhone2Activity's entry, which checks it once 4 digits are in. */
    protected static void typeCode(Activity page, String code) {
        ((EditText) ((PhoneCodeView) page.findViewById(R.id.pcv_code)).getChildAt(1)).setText(code);
        idle();
    }

    /** The app's SMS-code login as a user starts it: phone and agreement on LoginPhoneActivity, then the code page. */
    protected static LoginPhone2Activity codePage(String phone) {
        LoginPhoneActivity page = open(LoginPhoneActivity.class);
        ((EditText) page.findViewById(R.id.ed_phone)).setText(phone);
        // The agreement is ticked before the code is asked for, the order a user follows.
        page.findViewById(R.id.iv_check).performClick();
        page.findViewById(R.id.tv_code).performClick();
        idle();
        // Opened from the Intent the phone page started, so its extras reach the code page.
        return open(LoginPhone2Activity.class, nextStarted());
    }

    /** Logs a phone in through the app's SMS-code pages, with the code of the server's message. */
    protected static void smsLogin(String phone) {
        typeCode(codePage(phone), codeFromToast());
    }

    /** Stores a login as the app's own login paths do, and builds the service with it. */
    protected static void login(String phone, String token) {
        SPUtils.Companion.putData("phone", phone, RuntimeEnvironment.getApplication().getPackageName());
        SPUtils.Companion.putData("token", token, RuntimeEnvironment.getApplication().getPackageName());
        RetrofitUtil.Companion.setRetrofitService(RetrofitUtil.Companion.getService(Constant.INSTANCE.getBase_url(), ApiService.class));
    }

    /** Creates, starts and resumes an activity. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app started, as an Intent, or null. */
    protected static Intent nextStarted() {
        // Each call takes one started Intent off the queue; the next call sees the one after.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen started, which must be cls. */
    protected static Intent started(Class<?> cls) {
        Intent i = nextStarted();
        assertNotNull(cls.getSimpleName() + " started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The first screen of cls among those started since the last look, or null. */
    protected static Intent firstStarted(Class<?> cls) {
        // Intents before the match are taken off the queue and lost.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** The latest toast's text, once what is posted has run. */
    protected static String toast() {
        // Idles first, so a toast posted through a handler is already shown.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
