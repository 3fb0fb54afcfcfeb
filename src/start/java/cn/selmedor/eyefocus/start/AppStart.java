package cn.selmedor.eyefocus.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.view.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): the API server replacement in-process, then the app launched the way Android does,
 * under Robolectric: MyApp from the manifest, the launcher activity of the manifest, then each activity it starts.
 * Prints each screen it reaches with its visible texts and writes the last one to app/target/start.png.
 * A new user's one tap: "同意" (agree) on a dialog that asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {
    private static ApiServer server;
    private Activity activity;
    /**
     * This is the last screen printed, which print() compares against to spot a change.
     */
    private String shown = "";
    /** Every activity the run opened, in order. */
    public final List<Activity> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(18080); // the port of the app's base_url; up before MyApp is created
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Sixty seconds at most; the run stops earlier once MainActivity is reached and the screen
        // stays unchanged for 5 s.
        run(60_000);
        View root = activity.getWindow().getDecorView();
        // Only the last activity's window is drawn, and dialogs have their own windows, so they
        // are not included.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Runs the app until MainActivity has been reached and the screen then stays the same for 5 s (or the timeout);
     * returns the last activity.
     */
    public Activity run(long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // lastChange starts now, so the 5 s quiet period is counted from launch.
        long end = System.currentTimeMillis() + timeoutMillis, lastChange = System.currentTimeMillis();
        // Keeps going while the screen changed within the last 5 s or no MainActivity has been
        // opened, until the timeout.
        while (System.currentTimeMillis() < end
                && (System.currentTimeMillis() - lastChange < 5_000 || opened.stream().noneMatch(a -> a instanceof MainActivity))) {
            // Runs queued main-thread work and moves the main looper's clock on by 100 ms each
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50); // the app's background work runs on real threads
            // One started activity is taken per pass, and any others wait for the following
            // passes.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) open(next);
            if (print()) lastChange = System.currentTimeMillis();
        }
        return activity;
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component, because an intent without one has no class name and throws
        // here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(cls, intent).setup().get();
        opened.add(activity);
    }

    /** Prints the current screen when it differs from the last one printed. */
    private boolean print() {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        // Only the most recent dialog is looked at, so earlier ones still showing are not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean showing = dialog != null && dialog.isShowing();
        if (showing) {
            texts.add("| dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        // The finishing mark makes a finishing activity count as a change of screen.
        String screen = activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "") + "\n  " + String.join(" | ", texts);
        if (screen.equals(shown)) return false;
        System.out.println("Screen: " + screen);
        shown = screen;
        // Taps only when the screen has changed, so the same dialog is not tapped again on every
        // pass.
        if (showing) agree(dialog.getWindow().getDecorView());
        return true;
    }

    private static void texts(View view, List<String> out) {
        // Hidden views and all their children are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        // Lists with an id add their adapter's item count, which is 0 when no adapter is set.
        if (view instanceof RecyclerView && view.getId() != View.NO_ID) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            out.add("[list " + view.getResources().getResourceEntryName(view.getId()) + ": " + (adapter == null ? 0 : adapter.getItemCount()) + " items]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** A new user agrees: taps the dialog's view whose text starts with "同意". */
    private static boolean agree(View view) {
        // Only the first match in depth-first order is tapped.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("同意")) {
            System.out.println("Tap: " + ((TextView) view).getText());
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (agree(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}
