package cn.selmedor.eyefocus.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.view.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: StartActivity leads to MainActivity, whose home list holds the server's icons, whatever the app
 * opens over it afterwards (at some hours, the drink-water page).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static ApiServer server;

    /**
     * One server serves every test in this class: it is started once before the first test and
     * stopped once after the last.
     */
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
        AppStart start = new AppStart();
        start.run(60_000);
        // Only MainActivity instances are kept, and the last one opened wins, so pages the app
        // opens over it later do not hide it. The result is null when none was opened.
        MainActivity main = (MainActivity) start.opened.stream().filter(a -> a instanceof MainActivity).reduce((a, b) -> b).orElse(null);
        assertNotNull("the run reached MainActivity", main);
        RecyclerView icons = main.findViewById(R.id.rv_d);
        assertEquals(4, icons.getAdapter().getItemCount()); // the server's icons of type 2 (its data.tsv)
    }
}
