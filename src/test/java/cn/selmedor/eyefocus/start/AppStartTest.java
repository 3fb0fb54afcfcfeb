package cn.selmedor.eyefocus.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.view.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: StartActivity leads to MainActivity, whose home list holds the server's icons. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startReachesTheHomeTabWithTheServersIcons() throws Exception {
        Activity last = new AppStart().run(60_000);
        assertEquals(MainActivity.class, last.getClass());
        RecyclerView icons = last.findViewById(R.id.rv_d);
        assertEquals(4, icons.getAdapter().getItemCount()); // the server's icons of type 2 (its data.tsv)
    }
}
