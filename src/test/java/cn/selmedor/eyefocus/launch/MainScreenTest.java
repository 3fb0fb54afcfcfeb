/*
 * Opens MainActivity under Robolectric to check the privacy dialog of a run without consent, the
 * bottom tabs that show one BaseFragment at a time, the back key's press-twice exit, and the move
 * to EmptyActivity when there is no active network. shown() idles and finds the single tab
 * fragment not hidden, asserting there is never more than one; tap() clicks a tab and returns that
 * fragment. privacyDialog() returns the latest dialog only while it shows the fl_mpdate text, so
 * null means no privacy dialog is up. consent() reads the first flag in the key store and
 * agreedBefore() sets it to 1.
 */
package cn.selmedor.eyefocus.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.view.EmptyActivity;
import cn.selmedor.eyefocus.view.LoginPhoneActivity;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.MainFragment;
import cn.selmedor.eyefocus.view.MeFragment;
import cn.selmedor.eyefocus.view.Web3Activity;
import common.ui.core.money.MoneyFragment;
import java.time.Duration;
import lib.base.ui.common.BaseFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The privacy dialog of the first run, the tabs and back key, and the no-network screen. */
public class MainScreenTest extends AppTest {

    private static int consent() {
        return SPUtils.Companion.getData("first", 0, "key");
    }

    private static void agreedBefore() {
        SPUtils.Companion.putData("first", 1, "key");
    }

    /** The tab fragment shown (the one not hidden), or null. */
    private static Fragment shown(MainActivity main) {
        // Idles first so pending fragment transactions are committed before the fragments are
        // read.
        idle();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && !f.isHidden()) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static Fragment tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        return shown(main);
    }

    private static Dialog privacyDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Requiring isShowing and the fl_mpdate view keeps a dismissed dialog or any other dialog
        // from counting.
        return d != null && d.isShowing() && d.findViewById(R.id.fl_mpdate) != null ? d : null;
    }

    @Test
    public void firstRunAsksConsentWhoseLinksOpenTheAgreementsAndLeftButtonStoresIt() {
        MainActivity main = open(MainActivity.class);
        Dialog dialog = privacyDialog();
        assertNotNull(dialog);
        assertNull(shown(main)); // no tab until the dialog is answered
        TextView content = dialog.findViewById(R.id.fl_mpdate);
        // The consent text holds exactly two links, the user agreement first and the privacy
        // agreement second.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] keys = {"user_agreement", "privacy_agreement"};
        for (int i = 0; i < 2; i++) {
            // Clicking a link must open Web3Activity with the URL stored under that agreement's
            // key.
            links[i].onClick(content);
            String url = SPUtils.Companion.getData(keys[i], "", "key");
            assertTrue(url.endsWith("/h5/" + keys[i])); // stored from getH5Urls
            assertEquals(url, firstStarted(Web3Activity.class).getStringExtra(Web3Activity.Companion.getKEY_URL()));
        }
        dialog.findViewById(R.id.tv_left).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, consent());
        assertTrue(shown(main) instanceof MainFragment);

        // The dialog count stays the same across a second open, showing that stored consent shows
        // no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(shown(open(MainActivity.class)) instanceof MainFragment);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rightButtonShowsHomeWithoutConsentAndAStoredTokenCountsAsConsent() {
        MainActivity main = open(MainActivity.class);
        // The right button closes the dialog and shows home but stores no consent, so the next
        // start asks again.
        privacyDialog().findViewById(R.id.tv_right).performClick();
        assertNull(privacyDialog());
        assertTrue(shown(main) instanceof MainFragment);
        assertEquals(0, consent());
        open(MainActivity.class);
        assertNotNull(privacyDialog()); // asked again on the next start

        login("13600000001");
        open(MainActivity.class);
        // Opening MainActivity with a stored token sets first to 1 although the dialog was never
        // agreed.
        assertEquals(1, consent());
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(shown(open(MainActivity.class)) instanceof MainFragment);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabsSwitchTheirFragmentsAndKeepThem() {
        login("13600000002");
        agreedBefore();
        MainActivity main = open(MainActivity.class);
        assertTrue(main.findViewById(R.id.rl_money).isShown());
        Fragment home = shown(main);
        assertTrue(home instanceof MainFragment);
        Fragment me = tap(main, R.id.tv_me);
        assertTrue(me instanceof MeFragment);
        assertTrue(main.findViewById(R.id.tv_me).isSelected());
        assertTrue(tap(main, R.id.tv_money) instanceof MoneyFragment);
        assertTrue(main.findViewById(R.id.rl_money).isSelected());
        // Going back to a tab shows the same fragment instance, not a new one.
        assertSame(home, tap(main, R.id.tv_main));
        assertSame(me, tap(main, R.id.tv_me));
        assertFalse(main.findViewById(R.id.tv_main).isSelected());
        // After all the switching there are three tab fragments, one per tab.
        assertEquals(3, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BaseFragment).count());
    }

    @Test
    public void moneyTabNeedsItsAddressAndAsksALoggedOutUserToLogIn() {
        agreedBefore();
        MainActivity main = open(MainActivity.class);
        assertTrue(main.findViewById(R.id.rl_money).isShown());
        // Logged out, tapping money keeps home shown and starts the login screen.
        assertTrue(tap(main, R.id.tv_money) instanceof MainFragment);
        assertNotNull(firstStarted(LoginPhoneActivity.class));

        // An empty main_flzx address hides the money tab.
        SPUtils.Companion.putData("main_flzx", "", "key");
        assertFalse(open(MainActivity.class).findViewById(R.id.rl_money).isShown());
        SPUtils.Companion.putData("first", 0, "key");
        back(open(MainActivity.class)); // a key while the privacy dialog is up, before any tab is shown
        assertEquals("再次点击关闭应用", toast());
    }

    private static void back(Activity a) {
        // A full press needs both the down and the up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnceShowsTheHintAndTwiceWithinASecondClosesEveryScreen() throws InterruptedException {
        agreedBefore();
        MainActivity main = open(MainActivity.class);
        Activity other = open(Web3Activity.class);
        back(main);
        assertEquals("再次点击关闭应用", toast());
        assertFalse(main.isFinishing());
        // Waiting over a second lets the first press expire, so the next press shows the hint
        // again instead of closing; the toast reset means the next check reads only the new hint.
        Thread.sleep(1100);
        ShadowToast.reset();
        back(main);
        assertEquals("再次点击关闭应用", toast());
        assertFalse(main.isFinishing());
        back(main);
        // A second press within the second finishes MainActivity and every other open screen.
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void withoutNetworkMainGivesWayToEmptyWhichReturnsOnceTheNetworkIsBack() throws InterruptedException {
        agreedBefore();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept to restore later, and null means no active network.
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = open(MainActivity.class);
        // Without a network, MainActivity finishes with no tab shown and starts EmptyActivity.
        assertTrue(main.isFinishing());
        assertNull(shown(main));
        EmptyActivity empty = open(EmptyActivity.class, firstStarted(EmptyActivity.class));
        empty.findViewById(R.id.tv_to_m).performClick();
        assertEquals("网络不在线", toast());
        // A second later, still no MainActivity has been started and EmptyActivity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(firstStarted(MainActivity.class));
        assertFalse(empty.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(up);
        Thread.sleep(610); // clickWithTrigger takes one tap in 600 ms
        empty.findViewById(R.id.tv_to_m).performClick();
        assertNotNull(firstStarted(MainActivity.class));
        assertTrue(empty.isFinishing());
        // A new EmptyActivity opened while online starts MainActivity by itself.
        empty = open(EmptyActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // on its resume, by itself
        assertNotNull(firstStarted(MainActivity.class));
        assertTrue(empty.isFinishing());
    }
}
