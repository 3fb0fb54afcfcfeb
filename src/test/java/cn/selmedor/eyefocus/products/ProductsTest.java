/*
 * Checks the product list, the product page and ProductTool's dialogs with Robolectric, switching
 * ads on or off through the csj_switch preference before a screen opens. Started intents are
 * popped in turn: productPage asserts that the next one is the product page with the expected
 * address and title and that the server counted a visit, and clearStarted drains older intents
 * first. Ad slots are recognised by hasAd, a lone text child reading 广告. WebView client callbacks
 * are fired by hand through Robolectric's shadows, and the main looper is idled, sometimes for a
 * set time, so that posted and delayed work runs before the asserts.
 */
package cn.selmedor.eyefocus.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.net.Constant;
import cn.selmedor.eyefocus.net.RetrofitUtil;
import cn.selmedor.eyefocus.self_view.FeedFrameLayout;
import cn.selmedor.eyefocus.tool.ImageViewUtilsKt;
import cn.selmedor.eyefocus.tool.JsInteraction;
import cn.selmedor.eyefocus.tool.ProductTool;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.tool.csj.AdFullScreenTool;
import cn.selmedor.eyefocus.tool.csj.AdHalfScreenTool;
import cn.selmedor.eyefocus.view.ProductsActivity;
import cn.selmedor.eyefocus.view.Web3Activity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ApiService;

/**
 * The product list, the product page (Web3Activity) and ProductTool's dialogs, against the API server replacement's
 * five products, with the ad switch on (the ad stand-in fills every slot) or off.
 */
public class ProductsTest extends AppTest {

    /**
     * The ad tools read this flag from the "key" preferences; with 1 the slots checked here get
     * ads, and with 0 they stay empty or hidden.
     */
    private static void ads(boolean on) {
        SPUtils.Companion.putData("csj_switch", on ? 1 : 0, "key");
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, for work that is
        // posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last screen started is the page of product id under the title (null: none given), and its uv was reported. */
    private static void productPage(int id, String title) {
        // started pops the next started intent and asserts its screen; the expected address is the
        // product URL for that id.
        Intent page = started(Web3Activity.class);
        assertEquals(Constant.INSTANCE.getBase_url() + "h5/product?id=" + id, page.getStringExtra(Web3Activity.Companion.getKEY_URL()));
        assertEquals(title, page.getStringExtra(Web3Activity.Companion.getKEY_TITLE()));
        // server.uv counts visits per "own:" key, so opening the page must have reported at least
        // one.
        assertTrue(server.uv("own:" + id) > 0);
    }

    private static void clearStarted() {
        // Drains the started intents so that the next check sees only what starts afterwards.
        while (nextStarted() != null) { }
    }

    private static boolean hasAd(ViewGroup slot) {
        // Only a slot with exactly one TextView child reading 广告 counts; contentEquals compares
        // the CharSequence from getText without converting it.
        return slot.getChildCount() == 1 && "广告".contentEquals(((TextView) slot.getChildAt(0)).getText());
    }

    private static View row(RecyclerView rv, int i) {
        // Looks the row up by adapter position, unlike getChildAt; the result is null when that
        // position has no laid-out view.
        return rv.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void productsWithAdsOnFillBannerFeedAndEveryThirdRowAndOpenAfterTheHalfScreenAd() {
        ads(true);
        AdHalfScreenTool.setHalfScreen(); // preloaded as MainActivity does
        ProductsActivity products = open(ProductsActivity.class);
        idle();
        RecyclerView list = products.findViewById(R.id.rv_pro);
        // Four rows: the list holds products 2 to 5, and product 1 sits in the top banner.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("防蓝光眼镜", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // Only the third row shows its ad slot with an ad; the others are hidden or empty.
        for (int i = 0; i < 4; i++) {
            ViewGroup slot = row(list, i).findViewById(R.id.fl_dialog);
            assertEquals("row " + i, i == 2, slot.isShown() && hasAd(slot));
        }
        // The banner slot and the feed both carry an ad, and the feed's hide link hides the whole
        // feed.
        assertTrue(hasAd(products.findViewById(R.id.fl_dialog2)));
        FeedFrameLayout feed = products.findViewById(R.id.ffl_1);
        assertTrue(feed.isShown() && hasAd(feed.getFrameLayout()));
        assertTrue(feed.findViewById(R.id.tv_hide).isShown());
        feed.findViewById(R.id.tv_hide).performClick();
        assertFalse(feed.isShown());

        // Row 0 opens through the preloaded half-screen ad, so the looper is idled before the page
        // is checked; callback_status then reads 0.
        row(list, 0).performClick();
        idle();
        productPage(2, "防蓝光眼镜");
        assertEquals(0, (int) SPUtils.Companion.getData("callback_status", -1, "cn.selmedor.eyefocus"));
        clearStarted();
        products.findViewById(R.id.iv_pro_2).performClick(); // the top banner: the first product
        idle();
        productPage(1, "护眼台灯");
    }

    @Test
    public void productsWithAdsOffLoadNoAdAndOpenAtOnce() {
        ads(false);
        ProductsActivity products = open(ProductsActivity.class);
        idle();
        RecyclerView list = products.findViewById(R.id.rv_pro);
        assertEquals(4, list.getChildCount()); // every row laid out under the header, not only those that fit the screen
        // With ads off, the third row's slot is hidden, the banner slot has no child and the feed
        // is hidden.
        assertFalse(row(list, 2).findViewById(R.id.fl_dialog).isShown());
        assertEquals(0, ((ViewGroup) products.findViewById(R.id.fl_dialog2)).getChildCount());
        assertFalse(products.findViewById(R.id.ffl_1).isShown());
        // Row 3 opens product 5 at once with no ad, and nothing else starts.
        row(list, 3).performClick();
        productPage(5, null); // this path gives no title
        assertNull(nextStarted());
    }

    private static Web3Activity page(String title, boolean show) {
        // Always product 3's address; show travels as KEY_SHOW.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Web3Activity.class)
                .putExtra(Web3Activity.Companion.getKEY_URL(), Constant.INSTANCE.getBase_url() + "h5/product?id=3")
                .putExtra(Web3Activity.Companion.getKEY_SHOW(), show);
        // The title extra is added only when one is given, so null means the extra is absent.
        return open(Web3Activity.class, title == null ? i : i.putExtra(Web3Activity.Companion.getKEY_TITLE(), title));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void back(Activity a) {
        // Back goes through dispatchKeyEvent like a real key, then the looper idles so that any
        // dialog or finish it posts has happened.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void productPageLoadsItsAddressUnderItsOrThePagesTitle() {
        ads(false);
        Web3Activity web = page("蒸汽眼罩", false);
        WebView view = web.findViewById(R.id.webView);
        assertEquals(Constant.INSTANCE.getBase_url() + "h5/product?id=3", shadowOf(view).getLastLoadedUrl());
        assertEquals("蒸汽眼罩", title(web));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A title from the intent wins, and the page's own title is ignored.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面标题");
        assertEquals("蒸汽眼罩", title(web));
        // Progress 100 dismisses the loading dialog and hides the progress bar.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertFalse(loading.isShowing());
        assertFalse(web.findViewById(R.id.pb_p).isShown());

        web = page(null, false);
        view = web.findViewById(R.id.webView);
        // Without a title extra, the page's own title fills the bar.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面标题");
        assertEquals("页面标题", title(web));

        // Opened with no address extra, the screen finishes at once.
        Web3Activity empty = open(Web3Activity.class);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenClosesAgreementAndShowPages() {
        Web3Activity web = page("蒸汽眼罩", false);
        WebView view = web.findViewById(R.id.webView);
        // Two history entries let the back arrow step back inside the WebView instead of leaving.
        shadowOf(view).pushEntryToHistory(view.getUrl());
        shadowOf(view).pushEntryToHistory(view.getUrl() + "&next");
        web.findViewById(R.id.iv_back111).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());

        web = page("用户协议", false);
        // A page titled 用户协议 ignores other keys: onKeyDown returns false for volume up and the
        // page stays.
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(web.isFinishing()); // only back leaves
        // Back closes this page without an offer, and the same holds for a page opened with show
        // true.
        back(web);
        assertTrue(web.isFinishing());
        web = page("蒸汽眼罩", true);
        back(web);
        assertTrue(web.isFinishing());

        // without products from the server, back closes the page too
        RetrofitUtil.Companion.setRetrofitService(RetrofitUtil.Companion.getService("http://127.0.0.1:9/", ApiService.class));
        web = page("蒸汽眼罩", false);
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void backWithProductsOffersOneThatGoOpensAndCancelLeaves() {
        ads(false);
        Web3Activity web = page("蒸汽眼罩", false);
        // With products loaded and ads off, back shows an offer of one product instead of
        // finishing.
        back(web);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertFalse(web.isFinishing());
        // The offered name is kept to check that it becomes the title of the page that opens.
        String name = ((TextView) offer.findViewById(R.id.tv_name)).getText().toString();
        clearStarted();
        // Go dismisses the offer and starts both the product list and the offered product's page.
        offer.findViewById(R.id.tv_go).performClick();
        assertFalse(offer.isShowing());
        Intent product = started(Web3Activity.class); // started last, over the product list
        started(ProductsActivity.class);
        assertEquals(name, product.getStringExtra(Web3Activity.Companion.getKEY_TITLE()));
        String url = product.getStringExtra(Web3Activity.Companion.getKEY_URL());
        // The id is cut from the address after "id="; that product's visit count must be exactly
        // 1, from this single open.
        assertEquals(1, server.uv("own:" + url.substring(url.indexOf("id=") + 3)));

        // A second back offers again, and cancel dismisses the offer and finishes the page.
        back(web);
        offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.tv_cancel).performClick();
        assertFalse(offer.isShowing());
        assertTrue(web.isFinishing());
    }

    @Test
    public void thePagesFileChooserIsAnsweredWithNothingWithoutPermissionOrWhenThePickCannotBeRead() {
        ads(false);
        Web3Activity web = page("蒸汽眼罩", false);
        WebView view = web.findViewById(R.id.webView);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100); // the page's chooser client is set once loaded
        WebChromeClient chooser = shadowOf(view).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        // Without camera and storage permission, the chooser still takes the request and answers
        // the callback with null at once.
        assertTrue(chooser.onShowFileChooser(view, callback, null));
        assertEquals(1, answers.size()); // no camera or storage permission yet
        assertNull(answers.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooser.onShowFileChooser(view, callback, null);
        // Item 0 of the choice dialog starts a pick intent for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 相册
        IntentForResult gallery = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A content URI that no file can be read from is answered with null, as a second answer.
        shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertEquals(2, answers.size()); // a picture with no file behind it
        assertNull(answers.get(1));
    }

    @Test
    public void aProductPictureWithAnEmptyAddressLoadsAsNoPicture() {
        // Passes only if an empty address raises no exception.
        ImageViewUtilsKt.loadRoundCornerImage(new ImageView(RuntimeEnvironment.getApplication()), "", 6, RuntimeEnvironment.getApplication(), 0);
    }

    @Test
    public void thePagesAdRequestComesBackThroughGetStatus() {
        ads(true);
        AdFullScreenTool.setFullScreen(); // preloaded as StartActivity does
        // Built directly, not through page, so no title or show extra is set.
        ActivityController<Web3Activity> controller = Robolectric.buildActivity(Web3Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Web3Activity.class)
                        .putExtra(Web3Activity.Companion.getKEY_URL(), Constant.INSTANCE.getBase_url() + "h5/product?id=3")).setup();
        idle();
        WebView view = controller.get().findViewById(R.id.webView);
        ((JsInteraction) shadowOf(view).getJavascriptInterface("android")).showAd();
        idle();
        // Once the full-screen ad ends, status 1 goes back to the page as getStatus('1'), and the
        // stored status is reset to 0.
        assertEquals("javascript:getStatus('1')", shadowOf(view).getLastLoadedUrl());
        assertEquals(0, (int) SPUtils.Companion.getData("callback_status", -1, "cn.selmedor.eyefocus"));

        SPUtils.Companion.putData("callback_status", 2, "cn.selmedor.eyefocus"); // an ad skipped while the page was away
        // Resuming pushes a stored status to the page the same way and resets it to 0.
        controller.pause().resume();
        assertEquals("javascript:getStatus('2')", shadowOf(view).getLastLoadedUrl());
        assertEquals(0, (int) SPUtils.Companion.getData("callback_status", -1, "cn.selmedor.eyefocus"));

        ads(false);
        ((JsInteraction) shadowOf(view).getJavascriptInterface("android")).showAd();
        idle();
        assertEquals("javascript:getStatus('2')", shadowOf(view).getLastLoadedUrl());
    }

    private static Activity screen() {
        // A bare Activity that hosts the dialogs.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void exitDialogsShowTheStepsAndTextsOfTheirType() {
        ads(true);
        Activity activity = screen();
        // type, tip, button, third step shown, steps selected
        Object[][] cases = {
                {2, R.string.pump2, "继续退出", false, 0}, {3, R.string.pump1, "继续退出", false, 1},
                {4, R.string.pump3, "立即注销", true, 0}, {5, R.string.pump2, "立即注销", true, 1},
                {6, R.string.pump1, "立即注销", true, 2}};
        List<Integer> exits = new ArrayList<>();
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            // The callback is a Kotlin function returning Unit, so the lambda returns null; it
            // records the type reported on exit.
            new ProductTool(t -> { exits.add(t); return null; }).displayExit2(type, activity);
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // Types 2 and 3 read 继续退出 and hide the third step, while types 4 to 6 read 立即注销 and
            // show it. The selected step count runs 0, 1 and then 0, 1, 2, and the tips cycle
            // pump2, pump1, pump3, pump2, pump1.
            assertEquals(activity.getString((Integer) c[1]), ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
            assertEquals(c[2], ((TextView) d.findViewById(R.id.tv_exit)).getText().toString());
            assertEquals(c[3], d.findViewById(R.id.iv_pro_3).getVisibility() == View.VISIBLE);
            int selected = (d.findViewById(R.id.iv_pro_1).isSelected() ? 1 : 0) + (d.findViewById(R.id.iv_pro_2).isSelected() ? 1 : 0);
            assertEquals("type " + type, c[4], selected);
            assertTrue(hasAd(d.findViewById(R.id.fl_dialog)));
            assertTrue(hasAd(((FeedFrameLayout) d.findViewById(R.id.feed_layout)).getFrameLayout()));
            // Exit dismisses the dialog and reports its type.
            d.findViewById(R.id.tv_exit).performClick();
            assertFalse(d.isShowing());
            assertEquals(type, (int) exits.get(exits.size() - 1));
        }
        new ProductTool(t -> { exits.add(t); return null; }).displayExit2(2, activity);
        Dialog d = ShadowDialog.getLatestDialog();
        // Close dismisses without reporting, so the five exits from the cases remain.
        d.findViewById(R.id.iv_close).performClick();
        assertFalse(d.isShowing());
        assertEquals(5, exits.size());
    }

    @Test
    public void productDialogListsFourAndOffersMoreAndClose() {
        ads(false);
        Activity activity = screen();
        new ProductTool(t -> null).displayProduct(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        idle();
        RecyclerView rv = d.findViewById(R.id.rv_products);
        // With ads off, the dialog lists four products and hides its ad slot; the first row is
        // product 1.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertFalse(d.findViewById(R.id.fl_dialog).isShown());
        View first = row(rv, 0);
        assertEquals("护眼台灯", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.performClick();
        productPage(1, "护眼台灯");
        // More dismisses the dialog and opens the full product list.
        d.findViewById(R.id.tv_more).performClick();
        assertFalse(d.isShowing());
        started(ProductsActivity.class);

        new ProductTool(t -> null).displayProduct(activity);
        d = ShadowDialog.getLatestDialog();
        // Close dismisses the dialog and starts nothing.
        d.findViewById(R.id.tv_close).performClick();
        assertFalse(d.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void countdownCountsSixSecondsThenHidesAndCallsBack() {
        TextView label = new TextView(screen());
        boolean[] done = {false};
        // Counting down from 6 once a second puts 4 on the label at 2.5 s and 1 at 5.5 s; by 6.1 s
        // the callback has run and the label is gone.
        new ProductTool(t -> null).startTime(label, () -> { done[0] = true; return null; });
        idle(2500);
        assertEquals("(4s后自动领取)", label.getText().toString());
        assertFalse(done[0]);
        idle(3000);
        assertEquals("(1s后自动领取)", label.getText().toString());
        idle(600);
        assertTrue(done[0]);
        assertEquals(View.GONE, label.getVisibility());
    }
}
