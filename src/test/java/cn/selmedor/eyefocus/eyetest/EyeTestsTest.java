/*
 * Walks the app's eye-test pages under Robolectric: each chain is tapped through, the intent a
 * page starts is opened as the next page, and texts, selection states, images and intent extras
 * are checked. tap() waits only when the same view was tapped less than 610 ms earlier, then
 * advances the main looper by 600 ms, so delayed page changes have run. On the E chart, facing()
 * reads the E's direction back from its rotation animation, so right() and wrong() can tap the
 * matching or the opposite answer key. The last tests check product-card clicks against the
 * inherited server's visit counts, and check every screen's ad containers filled or empty as the
 * ad switch is on or off.
 */
package cn.selmedor.eyefocus.eyetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.self_view.FeedFrameLayout;
import cn.selmedor.eyefocus.server.ApiServer;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.tool.SwitchCsjTool;
import cn.selmedor.eyefocus.view.AstTest1Activity;
import cn.selmedor.eyefocus.view.AstTest2Activity;
import cn.selmedor.eyefocus.view.AstTest3Activity;
import cn.selmedor.eyefocus.view.ColorBlindness1Activity;
import cn.selmedor.eyefocus.view.ColorBlindness2Activity;
import cn.selmedor.eyefocus.view.ColorBlindness3Activity;
import cn.selmedor.eyefocus.view.FatigueTest1Activity;
import cn.selmedor.eyefocus.view.FatigueTest2Activity;
import cn.selmedor.eyefocus.view.LoginPhoneActivity;
import cn.selmedor.eyefocus.view.ProductsActivity;
import cn.selmedor.eyefocus.view.VisualChart1Activity;
import cn.selmedor.eyefocus.view.VisualChart2Activity;
import cn.selmedor.eyefocus.view.VisualTest1Activity;
import cn.selmedor.eyefocus.view.VisualTest2Activity;
import cn.selmedor.eyefocus.view.VisualTest3Activity;
import cn.selmedor.eyefocus.view.VisualTest4Activity;
import cn.selmedor.eyefocus.view.Web3Activity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The eye tests (visual acuity, visual chart, astigmatism, fatigue, colour blindness), their products and ad slots. */
public class EyeTestsTest extends AppTest {
    /** The exact answer of each colour plate, in the order the plates are shown. */
    private static final List<String> PLATES = Arrays.asList("RY", "M", "BE", "三角形", "8", "H", "公鸡", "正方形", "3", "8", "806", "马", "9", "N");
    /** Answer keys by where the E opens: its drawable opens right, turned clockwise. */
    private static final int[] KEYS = {R.id.iv_e_right, R.id.iv_e_bottom, R.id.iv_e_left, R.id.iv_e_top};
    /**
     * Last tap time of each view in real milliseconds; the colour test also writes it after a raw
     * performClick.
     */
    private final Map<View, Long> tapped = new HashMap<>();

    /** A tap; clickWithTrigger ignores a second tap on a view within 600 ms of real time. */
    private void tap(View v) throws InterruptedException {
        Long last = tapped.get(v);
        // Example: a view tapped 200 ms ago waits 410 ms; a view never tapped, or tapped over 610
        // ms ago, doesn't wait.
        long wait = last == null ? 0 : last + 610 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        v.performClick();
        tapped.put(v, System.currentTimeMillis());
        // 600 ms of looper time lets delayed work, such as the next E or a page switch, run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    private static <T extends Activity> T with(Class<T> cls, String key, int value) {
        // Opens cls with a single int extra, such as the eye type or a colour score.
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value));
    }

    private static int imageOf(Activity a, int id) {
        // The resource id the ImageView's drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The way the E on screen opens (0 right, 1 down, 2 left, 3 up), read from where its animation leaves it. */
    private static int facing(Activity a) {
        Animation spin = a.findViewById(R.id.iv_img_e).getAnimation();
        // Sized for a 100x100 view and started at 0, then read at 60 s, well after a short
        // animation ends, so the transform is where the animation leaves the E.
        spin.initialize(100, 100, 100, 100);
        spin.setStartTime(0);
        Transformation t = new Transformation();
        spin.getTransformation(60_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // A rotation by θ puts sin θ in MSKEW_Y and cos θ in MSCALE_X, so atan2 gives θ in
        // degrees, e.g. -90 for a quarter turn back.
        long degrees = Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
        // Adding 360 and taking the remainder maps -90 to 270, and dividing by 90 gives quarter 3,
        // which is KEYS' top.
        return (int) ((degrees + 360) % 360 / 90);
    }

    private void right(Activity a) throws InterruptedException {
        // The key for the way the E opens is the right answer.
        tap(a, KEYS[facing(a)]);
    }

    private void wrong(Activity a) throws InterruptedException {
        // The opposite direction is always a wrong answer.
        tap(a, KEYS[(facing(a) + 2) % 4]);
    }

    private static VisualTest4Activity result(double left, double right) {
        return open(VisualTest4Activity.class, new Intent(RuntimeEnvironment.getApplication(), VisualTest4Activity.class)
                .putExtra(VisualTest4Activity.Companion.getLeftKey(), left).putExtra(VisualTest4Activity.Companion.getRightKey(), right));
    }

    private static String counts(Activity a) {
        // Reads as right answers / current level / wrong answers at that level, e.g. "1/4.1/1".
        return text(a, R.id.tv_num_left) + "/" + text(a, R.id.tv_num) + "/" + text(a, R.id.tv_num_right);
    }

    @Test
    public void visualAcuityRunsFromItsFirstScreenThroughBothEyesToTheResult() throws InterruptedException {
        VisualTest1Activity first = open(VisualTest1Activity.class);
        tap(first, R.id.tv_start);
        assertTrue(first.isFinishing());
        // The next page is opened from the intent the tap started.
        VisualTest2Activity choice = open(VisualTest2Activity.class, started(VisualTest2Activity.class));
        tap(choice, R.id.iv_left_eye);
        assertTrue(choice.isFinishing());
        VisualTest3Activity e = open(VisualTest3Activity.class, started(VisualTest3Activity.class));
        assertEquals("正在进行左眼测试", text(e, R.id.tv_title));
        assertEquals("0/4.0/0", counts(e));

        // Three right answers at 4.0 step the level up to 4.1 and reset both counts.
        for (int i = 0; i < 3; i++) right(e);
        assertEquals("0/4.1/0", counts(e));
        right(e);
        wrong(e);
        assertEquals("1/4.1/1", counts(e));
        tap(e, R.id.tv_end); // "看不清" counts as wrong: three answers with a wrong one end the left eye's round
        Dialog eye = ShadowDialog.getLatestDialog();
        assertTrue(eye.isShowing());
        assertEquals(e.getString(R.string.test_l_eye), ((TextView) eye.findViewById(R.id.tv_eye)).getText().toString());
        // Declining in the eye dialog moves on to the right eye at 4.0.
        tap(eye.findViewById(R.id.tv_no));
        assertFalse(eye.isShowing());
        assertEquals("正在进行右眼测试", text(e, R.id.tv_title));
        assertEquals("0/4.0/0", counts(e));

        // Three wrong answers at 4.0 end the right eye; with both eyes done, the result opens with
        // left 4.1 and right 4.0.
        for (int i = 0; i < 3; i++) wrong(e);
        Intent done = started(VisualTest4Activity.class);
        assertTrue(e.isFinishing());
        VisualTest4Activity result = open(VisualTest4Activity.class, done);
        assertEquals("4.1", text(result, R.id.tv_left_de));
        assertEquals("4.0", text(result, R.id.tv_right_de));
        assertEquals("预估近视度数400度以上", text(result, R.id.tv_tip_de));
        // The tip row is visible for this pair.
        assertTrue(result.findViewById(R.id.ll_tip).isShown());
        tap(result, R.id.tv_start);
        started(AstTest1Activity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void threeRightAnswersStepUpToFiveTwoAndAWrongOneAmongThreeEndsTheRound() throws InterruptedException {
        // Type 1 starts with the right eye.
        VisualTest3Activity e = with(VisualTest3Activity.class, VisualTest3Activity.Companion.getType(), 1);
        assertEquals("正在进行右眼测试", text(e, R.id.tv_title));
        // Levels 4.0 to 5.2 in tenths; two right answers show "2/level/0", and the third steps up.
        // At 5.2 the third right ends the eye's round with 5.2 recorded.
        for (int tenths = 40; tenths <= 52; tenths++) {
            // Integer division and remainder format tenths, e.g. 47 as "4.7".
            assertEquals("0/" + tenths / 10 + "." + tenths % 10 + "/0", counts(e));
            right(e);
            right(e);
            assertEquals("2/" + tenths / 10 + "." + tenths % 10 + "/0", counts(e));
            right(e);
        }
        Dialog eye = ShadowDialog.getLatestDialog();
        // After the right eye, the dialog names the right eye.
        assertEquals(e.getString(R.string.test_r_eye), ((TextView) eye.findViewById(R.id.tv_eye)).getText().toString());
        tap(eye.findViewById(R.id.tv_no));
        assertEquals("正在进行左眼测试", text(e, R.id.tv_title));

        wrong(e); // a wrong first answer does not end the round before three answers
        right(e);
        // One wrong and one right at 4.0.
        assertEquals("1/4.0/1", counts(e));
        assertFalse(e.isFinishing());
        // The third answer, with one wrong among them, ends the left eye at 4.0; the right eye is
        // already done, so the result starts.
        right(e);
        Intent done = started(VisualTest4Activity.class);
        assertEquals(4.0, done.getDoubleExtra(VisualTest4Activity.Companion.getLeftKey(), 0), 0);
        assertEquals(5.2, done.getDoubleExtra(VisualTest4Activity.Companion.getRightKey(), 0), 0);
    }

    @Test
    public void backOnTheEChartAsksBeforeLeaving() throws InterruptedException {
        VisualTest3Activity e = with(VisualTest3Activity.class, VisualTest3Activity.Companion.getType(), 0);
        // Back brings up the quit prompt, and declining keeps the page.
        e.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定退出测试吗？", ((TextView) ask.findViewById(R.id.tv_eye)).getText().toString());
        tap(ask.findViewById(R.id.tv_no));
        assertFalse(ask.isShowing());
        assertFalse(e.isFinishing());

        // The back icon brings up the same prompt; confirming finishes the page.
        tap(e, R.id.iv_back123);
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        tap(ask.findViewById(R.id.tv_yes));
        assertFalse(ask.isShowing());
        assertTrue(e.isFinishing());
    }

    @Test
    public void resultTipFollowsBothValues() {
        // Each case is left value, right value and the expected tip text.
        Object[][] cases = {
                {4.0, 4.0, "预估近视度数600度以上"},
                {4.2, 4.2, "预估近视度数400度左右"},
                {4.5, 5.0, "预估左眼近视度数350度以上"},
                {5.1, 4.8, "预估右眼近视度数100度左右"},
                {4.8, 4.6, "预估近视度数200度左右"},
        };
        for (Object[] c : cases) {
            VisualTest4Activity result = result((double) c[0], (double) c[1]);
            assertEquals(c[2], text(result, R.id.tv_tip_de));
            assertTrue(result.findViewById(R.id.ll_tip).isShown());
        }
        // For 4.4 left and 5.2 right, only the left value is marked and no tip row is shown.
        VisualTest4Activity result = result(4.4, 5.2);
        assertTrue(result.findViewById(R.id.tv_left_de).isSelected());
        assertFalse(result.findViewById(R.id.tv_right_de).isSelected());
        assertFalse(result.findViewById(R.id.ll_tip).isShown());
    }

    @Test
    public void visualChartOpensFromItsFirstScreen() throws InterruptedException {
        VisualChart1Activity first = open(VisualChart1Activity.class);
        tap(first, R.id.tv_start);
        assertTrue(first.isFinishing());
        VisualChart2Activity chart = open(VisualChart2Activity.class, started(VisualChart2Activity.class));
        ArrayList<View> rows = new ArrayList<>();
        // Exactly one view on the chart shows 5.2.
        chart.getWindow().getDecorView().findViewsWithText(rows, "5.2", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
    }

    @Test
    public void astigmatismShowsTheResultOfEachChoiceThenLeadsToTheFatigueTest() throws InterruptedException {
        AstTest1Activity first = open(AstTest1Activity.class);
        tap(first, R.id.tv_start);
        assertTrue(first.isFinishing());
        Intent toChoice = started(AstTest2Activity.class);
        int[] options = {R.id.ll_a, R.id.ll_b, R.id.ll_c};
        String[][] shown = {{"A.", "恭喜您! 视力正常"}, {"B.", "可能有散光"}, {"C.", "很可能有散光"}};
        int[] images = {R.mipmap.ast_a, R.mipmap.ast_b, R.mipmap.ast_c};
        // The choice page is reopened from the same intent for each option.
        for (int i = 0; i < 3; i++) {
            AstTest2Activity choice = open(AstTest2Activity.class, toChoice);
            tap(choice, options[i]);
            assertTrue(choice.isFinishing());
            AstTest3Activity result = open(AstTest3Activity.class, started(AstTest3Activity.class));
            assertEquals(shown[i][0], text(result, R.id.tv_sel_1));
            assertEquals(shown[i][1], text(result, R.id.tv_sel_2));
            // Only choices B and C mark the verdict as selected.
            assertEquals(i > 0, result.findViewById(R.id.tv_sel_2).isSelected());
            assertEquals(images[i], imageOf(result, R.id.iv_sel_1));
            // The next-test button is checked once, after the last choice.
            if (i == 2) {
                tap(result, R.id.tv_start);
                started(FatigueTest1Activity.class);
                assertTrue(result.isFinishing());
            }
        }
    }

    @Test
    public void fatigueShowsTheResultOfEachChoiceThenLeadsToTheVisualTest() throws InterruptedException {
        int[] options = {R.id.ll_a, R.id.ll_b, R.id.ll_c};
        String[][] shown = {{"A.红色", "要小心! 很可能是老花眼"}, {"B.绿色", "要小心! 很可能是老花眼"}, {"C.两边一样", "恭喜您! 视力正常"}};
        // The question page is opened fresh for each option.
        for (int i = 0; i < 3; i++) {
            FatigueTest1Activity question = open(FatigueTest1Activity.class);
            tap(question, options[i]);
            assertTrue(question.isFinishing());
            FatigueTest2Activity result = open(FatigueTest2Activity.class, started(FatigueTest2Activity.class));
            assertEquals(shown[i][0], text(result, R.id.tv_sel_1));
            assertEquals(shown[i][1], text(result, R.id.tv_sel_2));
            // Choices A and B mark the verdict as selected; C, the normal one, does not.
            assertEquals(i < 2, result.findViewById(R.id.tv_sel_2).isSelected());
            if (i == 2) {
                tap(result, R.id.tv_start);
                started(VisualTest1Activity.class);
                assertTrue(result.isFinishing());
            }
        }
    }

    @Test
    public void colourPlatesScoreFourForTheExactAnswerOneForAnotherNoneForCannotSee() throws InterruptedException {
        ColorBlindness1Activity first = open(ColorBlindness1Activity.class);
        tap(first, R.id.tv_start);
        assertTrue(first.isFinishing());
        ColorBlindness2Activity plates = open(ColorBlindness2Activity.class, started(ColorBlindness2Activity.class));
        int[] boxes = {R.id.ll_a, R.id.ll_b, R.id.ll_c};
        int[] labels = {R.id.tv_a, R.id.tv_b, R.id.tv_c};
        // Fourteen plates, each with a progress line and a 看不清楚 option.
        for (int plate = 0; plate < 14; plate++) {
            assertEquals("测试进度: " + (plate + 1) + " / 14", text(plates, R.id.tv_pro));
            assertEquals("看不清楚", text(plates, R.id.tv_d));
            HashSet<String> offered = new HashSet<>();
            int exact = -1;
            // The three options must differ and one of them must equal the plate's exact answer.
            for (int b = 0; b < 3; b++) {
                offered.add(text(plates, labels[b]));
                if (text(plates, labels[b]).equals(PLATES.get(plate))) exact = b;
            }
            assertEquals(3, offered.size());
            assertTrue(exact >= 0);
            if (plate == 0) {
                View box = plates.findViewById(boxes[exact]);
                // A raw click answers the first plate exactly; its time is recorded so later taps
                // on that box are spaced.
                box.performClick();
                tapped.put(box, System.currentTimeMillis());
                // Another box tapped at once must not be scored: progress moves to 2 only.
                tap(plates, boxes[(exact + 1) % 3]); // a second tap at once is not scored
                assertEquals("测试进度: 2 / 14", text(plates, R.id.tv_pro));
            } else if (plate < 10) {
                tap(plates, boxes[exact]);
            } else if (plate < 12) {
                tap(plates, boxes[(exact + 1) % 3]);
            } else {
                tap(plates, R.id.ll_d);
            }
        }
        Intent done = started(ColorBlindness3Activity.class);
        assertTrue(plates.isFinishing());
        // Ten exact answers at 4 plus two others at 1: 42.
        assertEquals(10 * 4 + 2, done.getIntExtra(ColorBlindness3Activity.Companion.getGradeKey(), -1));
        ColorBlindness3Activity result = open(ColorBlindness3Activity.class, done);
        // A score of 42 is read as colour weakness.
        assertEquals("您有可能为色弱", text(result, R.id.tv_tip));
        tap(result, R.id.tv_start);
        started(AstTest1Activity.class);
    }

    @Test
    public void colourResultNamesNormalWeakOrBlindByTheScore() {
        String key = ColorBlindness3Activity.Companion.getGradeKey();
        // 45 reads as normal, with the tip not selected.
        ColorBlindness3Activity normal = with(ColorBlindness3Activity.class, key, 45);
        assertEquals("颜色识别正常,请继续保持", text(normal, R.id.tv_tip));
        assertFalse(normal.findViewById(R.id.tv_tip).isSelected());
        // 44 already reads as weak.
        assertEquals("您有可能为色弱", text(with(ColorBlindness3Activity.class, key, 44), R.id.tv_tip));
        // 20 reads as blindness, with the tip selected.
        ColorBlindness3Activity blind = with(ColorBlindness3Activity.class, key, 20);
        assertEquals("您有可能是色盲", text(blind, R.id.tv_tip));
        assertTrue(blind.findViewById(R.id.tv_tip).isSelected());
    }

    @Test
    public void promotedProductAsksLoggedOutForLoginAndLoggedInCountsItsUvAndOpensIt() throws InterruptedException {
        List<Class<? extends Activity>> screens = Arrays.asList(VisualTest2Activity.class, VisualChart1Activity.class,
                AstTest1Activity.class, FatigueTest1Activity.class);
        // Logged out, each screen's promoted card only starts the login page.
        for (Class<? extends Activity> cls : screens) {
            Activity screen = open(cls);
            assertTrue(cls.getSimpleName(), screen.findViewById(R.id.ll_p_2).isShown());
            tap(screen, R.id.ll_p_2);
            started(LoginPhoneActivity.class);
            assertNull(nextStarted());
        }
        // No visit has been counted for product 1 while logged out.
        assertEquals(0, server.uv("own:1"));

        login("13800000091");
        int uv = 0;
        for (Class<? extends Activity> cls : screens) {
            tap(open(cls), R.id.ll_p_2);
            // Each screen's tap adds one visit for product 1.
            assertEquals(cls.getSimpleName(), ++uv, server.uv("own:1"));
            Intent page = started(Web3Activity.class); // the last started: above the product list
            started(ProductsActivity.class);
            // The product page URL ends with product 1's id, and the title is the product's name.
            assertTrue(page.getStringExtra(Web3Activity.Companion.getKEY_URL()).endsWith("/h5/product?id=1"));
            assertEquals("护眼台灯", page.getStringExtra(Web3Activity.Companion.getKEY_TITLE()));
        }
    }

    @Test
    public void productCardOfTheFirstScreensShowsOneProductAndOpensIt() throws InterruptedException {
        int[][] ids = {{R.id.ll_product111, R.id.tv_name11, R.id.tv_name12}, {R.id.ll_product5, R.id.tv_name5, R.id.tv_name_s5}};
        List<Class<? extends Activity>> screens = Arrays.asList(VisualTest1Activity.class, ColorBlindness1Activity.class);
        for (int s = 0; s < 2; s++) {
            // The server is reset before each screen, so its product's count starts from zero.
            server.reset();
            Activity screen = open(screens.get(s));
            // The card's title must match the title passed to the product page.
            String title = text(screen, ids[s][1]);
            assertFalse(text(screen, ids[s][2]).isEmpty());
            tap(screen, ids[s][0]);
            Intent page = started(Web3Activity.class); // the last started: above the product list
            started(ProductsActivity.class);
            assertEquals(title, page.getStringExtra(Web3Activity.Companion.getKEY_TITLE()));
            String url = page.getStringExtra(Web3Activity.Companion.getKEY_URL());
            // The product id is read after the last '=' of the URL, and one visit must be counted
            // for it.
            assertEquals(1, server.uv("own:" + url.substring(url.lastIndexOf('=') + 1)));
        }
    }

    /** The test screens with their ad slots. */
    private static final Object[][] SLOTS = {
            {VisualTest1Activity.class, R.id.express_container},
            {VisualTest2Activity.class, R.id.express_container1234, R.id.ff_1},
            {VisualTest3Activity.class, R.id.express_container},
            {VisualTest4Activity.class, R.id.express_container},
            {VisualChart1Activity.class, R.id.express_container, R.id.ff_1},
            {AstTest1Activity.class, R.id.express_container, R.id.ff_1},
            {FatigueTest1Activity.class, R.id.ff_1},
            {FatigueTest2Activity.class, R.id.express_container},
            {ColorBlindness1Activity.class, R.id.express_container},
            {ColorBlindness2Activity.class, R.id.express_container},
            {ColorBlindness3Activity.class, R.id.express_container},
    };

    /**
     * Opens every screen in SLOTS, idles so ad loading finishes, and expects each listed container
     * to hold one child when filled and none otherwise; a FeedFrameLayout is checked through its
     * inner frameLayout.
     */
    @SuppressWarnings("unchecked")
    private static void checkSlots(boolean filled) {
        for (Object[] s : SLOTS) {
            Activity screen = open((Class<? extends Activity>) s[0]);
            idle();
            for (int i = 1; i < s.length; i++) {
                View slot = screen.findViewById((int) s[i]);
                ViewGroup frame = slot instanceof FeedFrameLayout ? ((FeedFrameLayout) slot).frameLayout : (ViewGroup) slot;
                assertEquals(((Class<?>) s[0]).getSimpleName() + " slot " + i, filled ? 1 : 0, frame.getChildCount());
            }
        }
    }

    @Test
    public void adSlotsLoadFromTheAdStandInOnlyWithTheSwitchOn() {
        login("13800000092");
        // The server's ad switch is set, then setCsj copies it into the csj_switch preference.
        ApiServer.setAdSwitch(1);
        SwitchCsjTool.INSTANCE.setCsj(RuntimeEnvironment.getApplication());
        // The fallback differs from the expected value, so a missing write fails here.
        assertEquals(1, (int) SPUtils.Companion.getData("csj_switch", 0, "key"));
        checkSlots(true);
        ApiServer.setAdSwitch(0);
        SwitchCsjTool.INSTANCE.setCsj(RuntimeEnvironment.getApplication());
        // With the switch off, the stored 0 must win over a fallback of 1.
        assertEquals(0, (int) SPUtils.Companion.getData("csj_switch", 1, "key"));
        checkSlots(false);
    }

}
