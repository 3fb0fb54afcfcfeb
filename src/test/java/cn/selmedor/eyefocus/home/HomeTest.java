/*
 * Drives the home tab of MainActivity under Robolectric against the test server, checking what
 * each tap starts and how the server's uv counters change. Each test opens the main screen through
 * home(), which marks consent, opens MainActivity, runs the main looper and drains what it started
 * on its own, so later started(...) checks only see intents caused by taps. tap() clicks and then
 * idles so click handlers and replies finish before the assertions. Each test runs once logged
 * out, expecting the login screen and no uv, and again after login(...), expecting the real pages.
 */
package cn.selmedor.eyefocus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.net.Constant;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.view.AstTest1Activity;
import cn.selmedor.eyefocus.view.FatigueTest1Activity;
import cn.selmedor.eyefocus.view.LoginPhoneActivity;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.ProductsActivity;
import cn.selmedor.eyefocus.view.VisualChart1Activity;
import cn.selmedor.eyefocus.view.VisualTest1Activity;
import cn.selmedor.eyefocus.view.Web3Activity;
import org.junit.Test;

/** The home tab (MainFragment): the server's icons, the promoted product, the article entry and the four test entries. */
public class HomeTest extends AppTest {

    private static MainActivity home() {
        SPUtils.Companion.putData("first", 1, "key"); // the privacy dialog was agreed on an earlier start
        MainActivity main = open(MainActivity.class);
        idle();
        // Discards each queued started intent until none is left, so a screen MainActivity opened
        // on its own cannot be taken for one a tap caused.
        while (nextStarted() != null) { } // what the main screen opened by itself
        return main;
    }

    private static void tap(View v) {
        v.performClick();
        idle();
    }

    private static View icon(MainActivity main, int i) {
        // Gives the laid-out item view at adapter position i, or null if that position is not laid
        // out, so it is only asked for positions 0 to 3 after the adapter reports four items.
        return ((RecyclerView) main.findViewById(R.id.rv_d)).getLayoutManager().findViewByPosition(i);
    }

    private static String url(Intent web) {
        return web.getStringExtra(Web3Activity.Companion.getKEY_URL());
    }

    @Test
    public void iconsShowTheWheelAndCardPagesOrTheImageAndAskALoggedOutUserToLogIn() throws InterruptedException {
        MainActivity main = home();
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rv_d)).getAdapter().getItemCount());
        // Expected asset page per icon: positions 0 and 1 show a page in their WebView, while 2
        // and 3 have none and show an image instead.
        String[] pages = {"file:///android_asset/demo3/data.html", "file:///android_asset/demo4/data.html", null, null};
        for (int i = 0; i < 4; i++) {
            WebView page = icon(main, i).findViewById(R.id.wb_entry);
            // A WebView must be shown exactly when a page is expected, so icons 2 and 3 keep
            // theirs hidden.
            assertEquals("icon " + i, pages[i] != null, page.isShown());
            if (pages[i] != null) assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
        }
        ImageView image = icon(main, 2).findViewById(R.id.iv_item);
        // Loading needs real time as well as looper turns, so this polls up to 250 times 20 ms,
        // about five seconds, idling each time, and stops once a BitmapDrawable is set.
        for (int i = 0; i < 250 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("the server's image shows", image.getDrawable() instanceof BitmapDrawable);

        tap(icon(main, 0).findViewById(R.id.iv_item)); // over the wheel's page
        started(LoginPhoneActivity.class);
        tap(image);
        started(LoginPhoneActivity.class);
        // Position 2 counts under icon:3, as the logged-in test shows, so this checks that neither
        // tapped icon counted a uv while logged out.
        assertEquals(0, server.uv("icon:1") + server.uv("icon:3"));
    }

    @Test
    public void loggedInAnIconOpensItsPageWithTheLoginAndCountsItsUvAtOnceOrAfterTheRewardAd() {
        String token = login("13800000071");
        // With the ad switch at 0, the tap opens the page and counts the uv at once.
        ApiServer.setAdSwitch(0);
        MainActivity main = home();
        tap(icon(main, 2).findViewById(R.id.iv_item));
        // The page URL carries the login's phone and token as query parameters, so the page opens
        // already logged in.
        String expected = Constant.INSTANCE.getBase_url() + "h5/qiandao?phone=13800000071&token=" + token;
        assertEquals(expected, url(started(Web3Activity.class)));
        assertEquals(1, server.uv("icon:3"));

        ApiServer.setAdSwitch(1);
        main = home();
        // The click is made without idling so the next line can see that nothing has started
        // before the ad has run; the idle after it lets the ad finish and the page start.
        icon(main, 2).findViewById(R.id.iv_item).performClick();
        assertNull(nextStarted()); // the ad plays first
        idle();
        assertEquals(expected, url(started(Web3Activity.class)));
        // The count reaches 2 because the server keeps the uv from the first tap.
        assertEquals(2, server.uv("icon:3"));
    }

    @Test
    public void productCardAndArticleAskALoggedOutUserToLogInAndOpenOnceLoggedIn() {
        MainActivity main = home();
        assertTrue(main.findViewById(R.id.ll_p_2).isShown()); // the server's first product
        tap(main.findViewById(R.id.ll_p_2));
        started(LoginPhoneActivity.class);
        tap(main.findViewById(R.id.iv_wz));
        started(LoginPhoneActivity.class);
        // own:1 is the uv key of product 1, whose id shows in the URL below; it must stay at 0
        // while logged out.
        assertEquals(0, server.uv("own:1"));

        login("13800000072");
        main = home();
        tap(main.findViewById(R.id.ll_p_2));
        Intent product = started(Web3Activity.class); // the last started: above the product list
        // The card starts two screens, the product list and the product page over it, so both must
        // be taken.
        started(ProductsActivity.class);
        assertEquals(Constant.INSTANCE.getBase_url() + "h5/product?id=1", url(product));
        assertEquals("护眼台灯", product.getStringExtra(Web3Activity.Companion.getKEY_TITLE()));
        assertEquals(1, server.uv("own:1"));
        tap(main.findViewById(R.id.iv_wz));
        Intent article = started(Web3Activity.class);
        // Only the end of the path is checked, and the URL doubles as the failure message.
        assertTrue(url(article), url(article).endsWith("/h5/article"));
        assertEquals("护眼小知识", article.getStringExtra(Web3Activity.Companion.getKEY_TITLE()));
    }

    @Test
    public void testEntriesAskALoggedOutUserToLogInAndOpenTheirTestsOnceLoggedIn() {
        int[] entries = {R.id.ll_sl_1, R.id.ll_sl_2, R.id.ll_sl_3, R.id.ll_sl_4};
        // Entries and the test screens they open are paired by index.
        Class<?>[] tests = {VisualChart1Activity.class, VisualTest1Activity.class, AstTest1Activity.class, FatigueTest1Activity.class};
        MainActivity main = home();
        for (int id : entries) {
            tap(main.findViewById(id));
            started(LoginPhoneActivity.class);
        }
        login("13800000073");
        main = home();
        for (int i = 0; i < 4; i++) {
            tap(main.findViewById(entries[i]));
            started(tests[i]);
        }
    }
}
