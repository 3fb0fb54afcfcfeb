/*
 * Launches the app through StartActivity under Robolectric and checks how the ad switch, stored as
 * csj_switch in the key store, chooses between a splash ad and going straight to MainActivity.
 * launch() resolves the launcher intent, opens StartActivity and advances the main looper 200 ms;
 * openMain() then opens the MainActivity the launch started, past the privacy dialog, so its
 * resume can ask for the switch again and store it. Other tests point RetrofitUtil at an
 * unreachable address or a local HttpServer to show that a failure or a non-OK reply still leads
 * to MainActivity, and check that a 303 reply clears the login and restarts MainActivity once.
 */
package cn.selmedor.eyefocus.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.bean.Bean;
import cn.selmedor.eyefocus.net.RetrofitUtil;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.view.LoginPhoneActivity;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.StartActivity;
import cn.selmedor.eyefocus.view.WalletActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import unnamed.ApiService;
import unnamed.ResponseObserver;

/** The launch and its ad switch, and the forced logout on a 303 reply. */
public class LaunchTest extends AppTest {
    private static final String PKG = "cn.selmedor.eyefocus";

    private static int adSwitch() {
        // Reads the stored switch, with -1 as the default when nothing is stored.
        return SPUtils.Companion.getData("csj_switch", -1, "key");
    }

    private static void wait(int millis) {
        // Advances the main looper's clock and runs what falls due in that time, instead of
        // sleeping the thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app from its launcher entry and lets StartActivity's 200 ms pass. */
    private static StartActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry is not StartActivity.
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        StartActivity start = open(StartActivity.class, launcher);
        wait(200);
        return start;
    }

    /** Opens the MainActivity the launch started, past the privacy dialog. */
    private static MainActivity openMain() {
        Intent main = firstStarted(MainActivity.class);
        assertNotNull("MainActivity started", main);
        // Consent is marked before opening so MainActivity goes on past the privacy dialog.
        SPUtils.Companion.putData("first", 1, "key");
        return open(MainActivity.class, main);
    }

    @Test
    public void loggedInPhoneWithAdsOnSeesTheSplashThenMain() {
        login("13700000001");
        StartActivity start = launch();
        idle(); // the ad stand-in answers on the main looper
        ViewGroup splash = start.findViewById(R.id.splash_container);
        // One child in the splash container means the ad view was added.
        assertEquals(1, splash.getChildCount());
        assertEquals(1, adSwitch());
        // While the splash is up, MainActivity has not been started and StartActivity stays open.
        assertNull(firstStarted(MainActivity.class));
        assertFalse(start.isFinishing());

        wait(3000); // the splash's time is over
        assertTrue(start.isFinishing());
        openMain();
        assertEquals(1, adSwitch()); // MainActivity's resume asks again and keeps it
    }

    @Test
    public void loggedOutSwitchOffOrStoredOffGoesStraightToMain() {
        // logged in, the server's switch, the stored switch before; the stored switch after the launch and after Main
        int[][] cases = {{0, 1, 1, 0, 0}, {1, 0, 1, 0, 0}, {1, 1, 0, 0, 1}};
        // For the third case, logged in with the server at 1 but 0 stored: the launch keeps 0
        // without asking, then MainActivity asks and stores 1.
        for (int[] c : cases) {
            if (c[0] == 1) login("13700000002");
            ApiServer.setAdSwitch(c[1]);
            SPUtils.Companion.putData("csj_switch", c[2], "key");
            StartActivity start = launch();
            wait(1200); // a stored 0 is not asked again: Main follows after 1.2 s
            String at = "case " + c[0] + c[1] + c[2];
            assertTrue(at, start.isFinishing());
            assertEquals(at, 0, ((ViewGroup) start.findViewById(R.id.splash_container)).getChildCount());
            assertEquals(at, c[3], adSwitch());
            // Stores the opposite of the expected value, so the last check proves MainActivity
            // wrote it rather than left it.
            SPUtils.Companion.putData("csj_switch", 1 - c[4], "key");
            openMain();
            assertEquals(at, c[4], adSwitch());
        }
    }

    @Test
    public void networkErrorGoesToMainWhichThenStoresTheSwitchOff() {
        login("13700000003");
        SPUtils.Companion.putData("csj_switch", 1, "key");
        // Points the service at an address the request cannot reach, so the switch request fails.
        RetrofitUtil.Companion.setRetrofitService(RetrofitUtil.Companion.getService("http://127.0.0.1:1/", ApiService.class));
        StartActivity start = launch();
        // No extra wait is needed: the failure finishes StartActivity within launch()'s 200 ms,
        // leaving 1 stored until MainActivity stores 0.
        assertTrue(start.isFinishing());
        assertEquals(0, ((ViewGroup) start.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(1, adSwitch());
        openMain();
        assertEquals(0, adSwitch());
    }

    @Test
    public void a303ReplyLogsOutAndRestartsMainOnceWhichOpensTheLogin() {
        SPUtils.Companion.putData("first", 1, "key");
        // A token the server does not know makes its replies answer 303.
        login("13700000004", "a-token-the-server-does-not-know");
        WalletActivity wallet = open(WalletActivity.class); // its balance and its history both answer 303
        assertTrue(wallet.isFinishing());
        // Token and phone are cleared in the package-named store, not the key store.
        assertEquals("", SPUtils.Companion.getData("token", "", PKG));
        assertEquals("", SPUtils.Companion.getData("phone", "", PKG));
        assertEquals(1, (int) SPUtils.Companion.getData("first", 0, "key")); // the app's other settings stay
        Intent restart = firstStarted(MainActivity.class);
        // The restart carries the login extra set to true, which makes the new MainActivity open
        // LoginPhoneActivity.
        assertTrue(restart.getBooleanExtra(MainActivity.Companion.getLoginKey(), false));
        // Only one restart was queued even though both of the wallet's replies answered 303.
        assertNull(firstStarted(MainActivity.class));

        MainActivity main = open(MainActivity.class, restart);
        idle();
        assertNotNull(firstStarted(LoginPhoneActivity.class));
        open(WalletActivity.class); // later replies to the old login while the new Main is up
        // With the new MainActivity up, further 303 replies start no other MainActivity and leave
        // it open.
        assertNull(firstStarted(MainActivity.class));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSwitchReplyOtherThanOkGoesOnToMain() throws IOException {
        // HTTP status 200 with status 500 in the body, so the request succeeds and the app itself
        // sees a non-OK status.
        byte[] reply = "{\"status\":500,\"msg\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort().
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        busy.start();
        try {
            SPUtils.Companion.putData("csj_switch", 1, "key");
            RetrofitUtil.Companion.setRetrofitService(RetrofitUtil.Companion.getService("http://127.0.0.1:" + busy.getAddress().getPort() + "/", ApiService.class));
            StartActivity start = launch();
            assertTrue(start.isFinishing());
            assertNotNull(firstStarted(MainActivity.class));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            busy.stop(0);
        }
    }

    @Test
    public void anErrorWithoutMessageStillReachesTheErrorCallback() {
        List<String> errors = new ArrayList<>();
        // The exception is built without a message; the callback must still run and receive the
        // class name in place of it.
        new ResponseObserver<Bean>(bean -> Unit.INSTANCE, error -> {
            errors.add(error);
            return Unit.INSTANCE;
        }).onError(new SocketTimeoutException());
        assertEquals(Collections.singletonList("java.net.SocketTimeoutException"), errors);
    }
}
