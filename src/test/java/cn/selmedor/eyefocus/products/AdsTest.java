package cn.selmedor.eyefocus.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool;
import cn.selmedor.eyefocus.tool.csj.RewardTool;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.StartActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The ad stand-in through the app's ad tools: the splash's placeholder and skip (its time and the switch: LaunchTest), reward and half-screen videos with the
 * codes their listeners hear (1 complete, 4 no ad, 5 closed) and callback_status; with the switch off nothing loads.
 * Banner and feed ads are checked on the screens that show them (ProductsTest).
 */
public class AdsTest extends AppTest {
    private static final String PKG = "cn.selmedor.eyefocus";

    /**
     * Advances the main looper's clock by `ms`, running every task due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * −1 means the status was never written.
     */
    private static int status() {
        return SPUtils.Companion.getData("callback_status", -1, PKG);
    }

    private static StartActivity launch() {
        StartActivity start = open(StartActivity.class);
        idle(300); // its 200 ms, then the ad switch from the server
        return start;
    }

    @Test
    public void splashShowsAPlaceholderWhoseSkipGoesOn() {
        login("13700000001");
        StartActivity start = launch();
        ViewGroup splash = (ViewGroup) ((ViewGroup) start.findViewById(R.id.splash_container)).getChildAt(0);
        assertEquals("广告", ((TextView) splash.getChildAt(0)).getText().toString());
        // Nothing is started while the placeholder is shown; only skip moves on.
        assertNull(nextStarted());
        TextView skip = (TextView) splash.getChildAt(1);
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void rewardVideoReportsCompleteThenCloseAndNoAdWhenNoneLoaded() {
        SPUtils.Companion.putData("csj_switch", 1, "key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> heard = new ArrayList<>();
        // Collects every code the listener hears, in order.
        RewardTool.INSTANCE.setOnListener(heard::add);
        // Preloads one ad. Each show consumes it and, while the switch is on, loads the next.
        RewardTool.INSTANCE.setReward();
        idle();
        RewardTool.INSTANCE.startReward(activity);
        idle();
        // Code 1 (complete) comes before 5 (closed), and the stored status is 1.
        assertEquals(List.of(1, 5), heard);
        assertEquals(1, status());

        SPUtils.Companion.putData("csj_switch", 0, "key"); // nothing loads after this show
        // This show uses the ad loaded before the switch went off, and nothing replaces it.
        RewardTool.INSTANCE.startReward(activity);
        idle();
        heard.clear();
        RewardTool.INSTANCE.startReward(activity);
        // The status is reset to 0 as soon as a show is requested, before any outcome arrives.
        assertEquals(0, status());
        idle();
        assertEquals(List.of(4), heard);
        assertEquals(4, status());
    }

    @Test
    public void halfScreenVideoReportsCompleteThenCloseAndNoAdBeforeTheNextLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> heard = new ArrayList<>();
        AdHalfScreenTool.setOnListener(heard::add);
        AdHalfScreenTool.setHalfScreen();
        idle();
        AdHalfScreenTool.startHalfScreen(activity);
        // The second call hears 4 at once, while the first call's codes only come after the looper
        // runs.
        AdHalfScreenTool.startHalfScreen(activity); // again at once: the next ad is still loading
        assertEquals(List.of(4), heard);
        assertEquals(0, status());
        idle();
        assertEquals(List.of(4, 1, 5), heard);
        assertEquals(1, status());
    }
}
