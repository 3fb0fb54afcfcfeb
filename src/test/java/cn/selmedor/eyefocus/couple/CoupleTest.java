/*
 * Drives the app's couple-countdown pages under Robolectric and checks what they leave in the
 * local user and event stores, the per-phone preference values and the floating ChatView. Each
 * test logs in its own phone number through user(), so rows from other tests don't mix in. It
 * opens pages with the inherited helpers and taps views through tap(), which waits out the 600 ms
 * repeat guard and then idles, so toasts, dialogs and started intents can be asserted at once.
 * Dates come from day(), pastDay() and yearLater() as local-time epoch seconds, the unit the
 * stored events are compared in. The helpers head() and name() replay the head-picture and
 * nickname dialogs, which the couple-info page and the event details page share.
 */
package cn.selmedor.eyefocus.couple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.manager.EventModelManager;
import cn.selmedor.eyefocus.manager.UserModelManager;
import cn.selmedor.eyefocus.manager.UserTool;
import cn.selmedor.eyefocus.model.EventModel;
import cn.selmedor.eyefocus.model.UserModel;
import cn.selmedor.eyefocus.net.ChatView;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.tool.time.TimeWheelView;
import cn.selmedor.eyefocus.view.AddEventActivity;
import cn.selmedor.eyefocus.view.ElseInfoActivity;
import cn.selmedor.eyefocus.view.EventDetailsActivity;
import cn.selmedor.eyefocus.view.ImgActivity;
import cn.selmedor.eyefocus.view.MainActivity;
import cn.selmedor.eyefocus.view.PerActivity;
import cn.selmedor.eyefocus.view.PrivacyActivity;
import cn.selmedor.eyefocus.view.SexActivity;
import cn.selmedor.eyefocus.view.UserInfoActivity;
import cn.selmedor.eyefocus.view.Web3Activity;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The couples' countdown screens and their local database, personal info, consent pages, the floating view. */
public class CoupleTest extends AppTest {
    /**
     * Name of the preference file the sex-and-info test writes the current phone into; every other
     * value here is read from the "key" file.
     */
    private static final String PKG = "cn.selmedor.eyefocus";

    /** A user as the app's SMS-code login makes one, logged in on this phone. */
    private static UserModel user(String phone) throws InterruptedException {
        // Logs the phone in through the inherited SMS-code path, which creates the user row.
        smsLogin(phone);
        // The row appears asynchronously, so poll up to 100 times at 20 ms, about two seconds; if
        // it never shows, null is returned and the caller fails on first use.
        for (int i = 0; i < 100 && users().query(phone) == null; i++) Thread.sleep(20);
        return users().query(phone);
    }

    /**
     * Each call builds a new manager, so no manager object is kept between the steps of a test.
     */
    private static UserModelManager users() {
        return new UserModelManager();
    }

    private static EventModelManager events() {
        return new EventModelManager();
    }

    /** Local midnight, in seconds, offset days from today. */
    private static long day(int offset) {
        // Today's date in the default time zone, so "midnight" is local midnight.
        Calendar c = Calendar.getInstance();
        // Resets the hour, minute and second to 00:00:00; this form of set() leaves milliseconds
        // alone, hence the next line.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Adding days after clearing the time keeps the result on midnight across month ends, e.g.
        // offset -3 on the 2nd gives the day before the previous month's last day, at 00:00.
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Epoch seconds, the unit TimeWheelView strings and event times use in these tests.
        return c.getTimeInMillis() / 1000;
    }

    /** Local midnight days back from today, a day further when that is 29 February (where the yearly rules differ). */
    private static long pastDay(int days) {
        // Example: if 400 days back is 02-29, the 28th is used instead, so the anniversary a
        // calendar year on lands on the same month and day.
        return fmt(day(-days), "MM-dd").equals("02-29") ? day(-days - 1) : day(-days);
    }

    private static long yearLater(long seconds) {
        // Calendar arithmetic keeps the local date and time of day, so a midnight stays a midnight
        // a year on, which adding 365 * 86400 seconds would not do in a leap year.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.add(Calendar.YEAR, 1);
        return c.getTimeInMillis() / 1000;
    }

    private static String fmt(long seconds, String pattern) {
        // Formats in the China locale so that EEE gives the same weekday names the pages render,
        // which the date assertions compare against.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** clickWithTrigger ignores a second tap on a view within 600 ms. */
    private static void tap(View v) throws InterruptedException {
        // Sleeping before every tap makes sure any earlier tap is over 600 ms old, at a cost of
        // 610 ms per tap.
        Thread.sleep(610);
        v.performClick();
        // Lets the work posted by the click run before the caller asserts.
        idle();
    }

    private static Dialog dialog() {
        // The most recently shown dialog; callers read it right after the tap that opens it.
        return ShadowDialog.getLatestDialog();
    }

    private static Object key(String name, Object def) {
        // Reads name from the "key" preference file; def is returned when nothing is stored under
        // it.
        return SPUtils.Companion.getData(name, def, "key");
    }

    private static <T extends Activity> T openWith(Class<T> cls, String extra, long id) {
        // Pages that show or edit one event are handed its id as a long extra under the given
        // name.
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(extra, id));
    }

    /** Taps each agreement link of the text and checks the page it opens. */
    private static void links(TextView tv) {
        // All clickable spans over the whole text; exactly two are expected, in the order of keys.
        ClickableSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] keys = {"user_agreement", "privacy_agreement"};
        for (int i = 0; i < 2; i++) {
            // Calling onClick directly skips touch handling; each link must start a Web3Activity
            // whose URL ends in its key.
            links[i].onClick(tv);
            // Consumes the started intent, so the second link's intent is read next.
            Intent web = nextStarted();
            assertEquals(Web3Activity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18080/h5/" + keys[i], web.getStringExtra(Web3Activity.Companion.getKEY_URL()));
        }
    }

    private static void head(Activity page, int view, int source, Uri picked) throws InterruptedException {
        // The crop is accepted.
        head(page, view, source, picked, Activity.RESULT_OK);
    }

    /** Picks a head in the source dialog the view opens, drives camera or gallery, then the crop, done or cancelled. */
    private static void head(Activity page, int view, int source, Uri picked, int cropResult) throws InterruptedException {
        // The view opens a source dialog; source is its camera or gallery entry.
        tap(page.findViewById(view));
        tap(dialog().findViewById(source));
        ShadowActivity shadow = shadowOf(page);
        IntentForResult pick = shadow.getNextStartedActivityForResult();
        // A null picked means the camera path is expected, otherwise the gallery picker.
        assertEquals(picked == null ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.intent.getAction());
        // For the camera the photo is the URI the page itself put in EXTRA_OUTPUT; for the gallery
        // it is the returned URI. In both cases the crop must receive that URI.
        Uri photo = picked == null ? pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : picked;
        // For the camera the result data is null, so the page has to fall back on the output URI
        // it created.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop must use request code 13, the code the page's result handling is checked with.
        assertEquals(13, crop.requestCode);
        assertEquals(photo, crop.intent.getData());
        // The crop returns no data, so the page must take the cropped file from its own state;
        // RESULT_CANCELED is used to check that the head is kept.
        shadow.receiveResult(crop.intent, cropResult, null);
    }

    /** A head is stored as the crop's file in the public Pictures folder. */
    private static void assertPicture(String path) {
        // The stored head must lie directly in the public Pictures directory and have a .jpg name.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), new File(path).getParentFile());
        assertTrue(path.endsWith(".jpg"));
    }

    /** Types a name into the dialog the label opens and confirms; an empty name is refused first. */
    private static void name(Activity page, int label, int ok, String name) throws InterruptedException {
        tap(page.findViewById(label));
        Dialog d = dialog();
        // Confirming before typing must toast and keep the dialog open.
        tap(d.findViewById(ok));
        assertEquals("请输入昵称", toast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_name)).setText(name);
        // With a name typed, confirming closes the dialog and shows the name on the label.
        tap(d.findViewById(ok));
        assertFalse(d.isShowing());
        assertEquals(name, text(page, label));
    }

    @Test
    public void coupleInfoTakesDateHeadsAndNamesThenSeedsTheMilestones() throws Exception {
        // Each test uses its own phone, so the rows of other tests never appear in its queries.
        String p = "13900000001";
        user(p);
        UserInfoActivity page = open(UserInfoActivity.class);
        // The page opens with the agreement dialog; its two links are checked before it is
        // dismissed with OK.
        Dialog agreement = dialog();
        links(agreement.findViewById(R.id.tv_context));
        tap(agreement.findViewById(R.id.tv_ok));
        assertFalse(agreement.isShowing());

        // Submitting with no start date is refused with a toast and starts no page.
        tap(page.findViewById(R.id.tv_sub));
        assertEquals("请选择日期", toast());
        assertNull(nextStarted());

        // 400 days back is past the one-month, half-year and first-year marks but before the
        // second year, which decides the completion flags checked at the end.
        long start = pastDay(400);
        tap(page.findViewById(R.id.ll_time));
        Dialog wheel = dialog();
        ((TimeWheelView) wheel.findViewById(R.id.time_view)).setCurrentTime(String.valueOf(start));
        tap(wheel.findViewById(R.id.tv_sheet_ok));
        // The chosen date and its weekday are shown, separated by two spaces.
        assertEquals(fmt(start, "yyyy-MM-dd") + "  " + fmt(start, "EEE"), text(page, R.id.tv_time_week));

        // Left head through the camera, right head through the gallery, so both paths are covered.
        head(page, R.id.iv_left, R.id.tv_camera, null);
        head(page, R.id.iv_right, R.id.tv_image, Uri.parse("content://media/external/images/media/7"));
        name(page, R.id.tv_head_left, R.id.tv_save, "小红");
        name(page, R.id.tv_head_right, R.id.tv_save, "小明");

        // With date, heads and names filled in, submitting opens MainActivity, finishes the page
        // and saves them all to the user row.
        tap(page.findViewById(R.id.tv_sub));
        started(MainActivity.class);
        assertTrue(page.isFinishing());
        UserModel u = users().query(p);
        assertEquals(start, u.getStartTime());
        assertPicture(u.getHeadGirl());
        assertPicture(u.getHeadMan());
        assertEquals("小红", u.getNameGirl());
        assertEquals("小明", u.getNameMan());
        // Each seeded milestone is encoded as sortId, name and "+" if complete or "-" if not.
        List<String> seen = new ArrayList<>();
        for (EventModel e : events().queryAll_phone(p)) {
            seen.add(e.getSortId() + e.getEventName() + (e.getIsComplete() ? "+" : "-"));
        }
        // With a start 400 days back, the 1-month, half-year and 1-year marks are complete, while
        // the 2- and 3-year marks and 情人节 are not.
        assertEquals(Arrays.asList("1情人节-", "2恋爱1个月+", "3恋爱半年+", "4恋爱1周年+", "5恋爱2周年-", "6恋爱3周年-"), seen);
    }

    @Test
    public void addEventRefusesABlankTitleMovesAPastDateOnAYearAndPinsTheNewEvent() throws Exception {
        String p = "13900000002";
        UserModel u = user(p);
        // EXTRA_NAME prefills the title.
        AddEventActivity add = open(AddEventActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class)
                .putExtra(AddEventActivity.Companion.getEXTRA_NAME(), "纪念日"));
        EditText title = add.findViewById(R.id.ed_event);
        assertEquals("纪念日", title.getText().toString());
        // A suggested name replaces the title.
        tap(add.findViewById(R.id.tv_add_event_name_3));
        assertEquals("第一次相识", title.getText().toString());
        // The clear button empties the title and hides itself.
        tap(add.findViewById(R.id.iv_cancel));
        assertEquals("", title.getText().toString());
        assertFalse(add.findViewById(R.id.iv_cancel).isShown());
        // Spaces alone count as no title and are refused, and the page stays open.
        title.setText("   ");
        tap(add.findViewById(R.id.tv_add_event));
        assertEquals("请输入标题", toast());
        assertFalse(add.isFinishing());

        tap(add.findViewById(R.id.tv_add_event_name_4));
        // Ten days back is already past, so the next occurrence, the happen time, is one year on.
        long date = pastDay(10);
        tap(add.findViewById(R.id.tv_add_1));
        ((TimeWheelView) dialog().findViewById(R.id.time_wheel)).setCurrentTime(String.valueOf(date));
        tap(dialog().findViewById(R.id.tv_ok));
        assertEquals(fmt(date, "yyyy-MM-dd") + " (" + fmt(date, "EEE") + ")", text(add, R.id.tv_add_1));
        // The toggle's selected state decides pinning: the saved event's id becomes the user's
        // isTop.
        tap(add.findViewById(R.id.iv_add_2));
        assertTrue(add.findViewById(R.id.iv_add_2).isSelected());

        // Opens the background picker; six backgrounds are offered, and choosing the third closes
        // it and makes the user's bgList entry 2 the theme.
        tap(add.findViewById(R.id.iv_add_3));
        ImgActivity img = open(ImgActivity.class, nextStarted());
        RecyclerView bgs = img.findViewById(R.id.rv_img);
        assertEquals(6, bgs.getAdapter().getItemCount());
        tap(bgs.getChildAt(2));
        assertTrue(img.isFinishing());
        tap(add.findViewById(R.id.tv_add_event));
        assertTrue(add.isFinishing());

        // Index 1, because index 0 is the event that login seeds.
        EventModel e = events().queryAll_phone(p).get(1);
        assertEquals("第一次接吻", e.getEventName());
        assertEquals(date, e.getEventTime());
        assertEquals(yearLater(date), e.getHappenTime());
        assertEquals(u.getBgList().get(2), e.getTheme());
        assertFalse(e.getIsComplete());
        assertEquals((long) e.getId(), users().query(p).getIsTop());

        // Marked complete in the store before reopening, to check that editing keeps the flag and
        // adds no row.
        e.setIsComplete(true);
        events().update(e);
        // Opened with EXTRA_ID, the page loads the stored event for editing: title and pin state
        // are shown.
        AddEventActivity edit = openWith(AddEventActivity.class, AddEventActivity.Companion.getEXTRA_ID(), e.getId());
        assertEquals("第一次接吻", text(edit, R.id.ed_event));
        assertTrue(edit.findViewById(R.id.iv_add_2).isSelected());
        ((EditText) edit.findViewById(R.id.ed_event)).setText("初吻");
        tap(edit.findViewById(R.id.tv_add_event));
        EventModel edited = events().query(e.getId());
        assertEquals("初吻", edited.getEventName());
        assertTrue(edited.getIsComplete());
        assertEquals(2, events().queryAll_phone(p).size());
    }

    @Test
    public void anEventOverAYearBackNextHappensOnItsComingAnniversaryAndDeselectingUnpinsIt() throws Exception {
        String p = "13900000007";
        user(p);
        AddEventActivity add = open(AddEventActivity.class);
        ((EditText) add.findViewById(R.id.ed_event)).setText("相识");
        // 400 days back: one year later is still in the past, so the happen time moves on two
        // years.
        long date = pastDay(400);
        tap(add.findViewById(R.id.tv_add_1));
        ((TimeWheelView) dialog().findViewById(R.id.time_wheel)).setCurrentTime(String.valueOf(date));
        tap(dialog().findViewById(R.id.tv_ok));
        tap(add.findViewById(R.id.iv_add_2));
        tap(add.findViewById(R.id.tv_add_event));
        EventModel e = events().queryAll_phone(p).get(1);
        assertEquals(yearLater(yearLater(date)), e.getHappenTime()); // a year later has passed too
        assertEquals((long) e.getId(), users().query(p).getIsTop());

        AddEventActivity edit = openWith(AddEventActivity.class, AddEventActivity.Companion.getEXTRA_ID(), e.getId());
        // Deselecting the pin while editing resets isTop to -1.
        tap(edit.findViewById(R.id.iv_add_2));
        tap(edit.findViewById(R.id.tv_add_event));
        assertEquals(-1, users().query(p).getIsTop());
    }

    @Test
    public void coupleInfoCropsTheCameraPhotoEvenWhenThePageWasRecreatedMeanwhile() throws Exception {
        user("13900000008");
        // FileProvider keeps path roots in a static cache; clearing it makes this page resolve its
        // camera file afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // the camera file's folder of an earlier test
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ActivityController<UserInfoActivity> page = Robolectric.buildActivity(UserInfoActivity.class).setup();
        tap(page.get().findViewById(R.id.iv_left));
        tap(dialog().findViewById(R.id.tv_camera));
        Uri photo = shadowOf(page.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreation drops the old instance, so the photo URI has to survive into the new one.
        page.recreate(); // while the camera app is in front
        // Delivers the camera result to the new instance under request code 10 with no data; the
        // crop must still receive the URI the old instance created.
        shadowOf(page.get()).callOnActivityResult(10, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
    }

    private static EventModel event(String phone, String name, long time, boolean complete) {
        // Event, happen and create time all start equal, and the theme is a fixed string; insert
        // must fill in id and sortId on e, which callers read back.
        EventModel e = new EventModel();
        e.setPhone(phone);
        e.setEventName(name);
        e.setEventTime(time);
        e.setHappenTime(time);
        e.setCreateTime(time);
        e.setIsComplete(complete);
        e.setTheme("2131492910");
        events().insert(e);
        return e;
    }

    @Test
    public void eventDetailsShowTheCountdownAndEditHeadsNamesAndTheEvent() throws Exception {
        String p = "13900000003";
        user(p);
        // Five days ahead and not complete.
        EventModel soon = event(p, "见面", day(5), false);
        // Three days back and complete.
        EventModel past = event(p, "旅行", day(-3), true);
        EventDetailsActivity page = openWith(EventDetailsActivity.class, EventDetailsActivity.Companion.getEXTRA_ID(), soon.getId());
        // The theme string is the resource id the background drawable is built from.
        assertEquals(2131492910, shadowOf(page.findViewById(R.id.iv_bg).getBackground()).getCreatedFromResId());
        // The title and event name both show the event's name, and a date five days ahead reads as
        // 5 and 天后.
        assertEquals("见面 见面 5 天后", text(page, R.id.tv_title) + " " + text(page, R.id.tv_event_name) + " "
                + text(page, R.id.tv_event_day) + " " + text(page, R.id.tv_ti));
        // The date in 年月日 form, followed by the weekday.
        assertEquals(fmt(day(5), "yyyy年MM月dd日") + " " + fmt(day(5), "EEE"), text(page, R.id.tv_event_time));

        // The details page confirms its name dialog with tv_confirm, and the names go straight to
        // the user row.
        name(page, R.id.tv_head_left_name, R.id.tv_confirm, "小红");
        name(page, R.id.tv_head_right_name, R.id.tv_confirm, "小明");
        head(page, R.id.iv_right, R.id.tv_gallery, Uri.parse("content://media/external/images/media/8"));
        UserModel u = users().query(p);
        assertEquals("小红", u.getNameGirl());
        assertEquals("小明", u.getNameMan());
        assertPicture(u.getHeadMan());
        String girl = u.getHeadGirl();
        // The crop is cancelled for the left head, which must leave the stored girl head
        // unchanged.
        head(page, R.id.iv_left, R.id.tv_gallery, Uri.parse("content://media/external/images/media/9"), Activity.RESULT_CANCELED);
        assertEquals(girl, users().query(p).getHeadGirl()); // a cancelled crop keeps the head

        // The edit button forwards the event id to AddEventActivity and finishes the details page.
        tap(page.findViewById(R.id.iv_update));
        Intent edit = nextStarted();
        assertEquals(AddEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((long) soon.getId(), edit.getLongExtra(AddEventActivity.Companion.getEXTRA_ID(), 0));
        assertTrue(page.isFinishing());

        EventDetailsActivity ago = openWith(EventDetailsActivity.class, EventDetailsActivity.Companion.getEXTRA_ID(), past.getId());
        // An event three days back reads as 3 and 天前.
        assertEquals("3天前", text(ago, R.id.tv_event_day) + text(ago, R.id.tv_ti));
    }

    private static List<String> names(List<EventModel> list) {
        List<String> out = new ArrayList<>();
        for (EventModel e : list) out.add(e.getEventName());
        return out;
    }

    @Test
    public void localDatabaseNumbersPerPhoneKeepsOneUserFiltersCompletionAndRenewsYearly() throws Exception {
        String p = "13900000004";
        UserModel u = user(p);
        // A new user gets six backgrounds, stored as resource ids in string form.
        assertEquals(Arrays.asList("2131492909", "2131492910", "2131492911", "2131492912", "2131492913", "2131492914"), u.getBgList());
        u.setBgList(new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "2131492915")));
        users().update(u);
        // A second login must keep the existing row, with its changed bgList, and must not seed
        // the milestone a second time.
        smsLogin(p); // a second login of the phone
        // Fixed wait, since the repeated login may write asynchronously.
        Thread.sleep(300);
        assertEquals(Arrays.asList("/sdcard/a.jpg", "2131492915"), users().query(p).getBgList());
        // Still only the one event seeded at the first login.
        assertEquals(1, events().queryAll_phone(p).size());

        EventModel birthday = event(p, "生日", pastDay(40), true);
        event(p, "第一次约会", pastDay(400), false);
        event("13900000005", "别人的", day(1), false);
        // sortId counts per phone: birthday is second for p after the seeded event, while another
        // phone's first event gets 1.
        assertEquals(2, birthday.getSortId());
        assertEquals(1, events().queryAll_phone("13900000005").get(0).getSortId());
        events().insert(birthday); // an event already stored is not added again
        // The seeded event, birthday and 第一次约会; the other phone's event is not counted.
        assertEquals(3, events().queryAll_phone(p).size());

        // Sorted by happen time: 400 days back, then 40 days back, then the seeded 情人节. With true
        // all three return, with false only the events not complete.
        assertEquals(Arrays.asList("第一次约会", "生日", "情人节"), names(events().queryAll_HappenTime_iscomplete(p, true)));
        assertEquals(Arrays.asList("第一次约会", "情人节"), names(events().queryAll_HappenTime_iscomplete(p, false)));
        // The create-time query filters the same way, with the same two left.
        assertEquals(Arrays.asList("第一次约会", "情人节"), names(events().queryAll_CreateTime_iscomplete(p, false)));
        assertEquals(3, events().queryAll_CreateTime_iscomplete(p, true).size());

        // Renewing adds a copy with the same name and original event time, a happen time one year
        // on, not complete and created at today's midnight.
        UserTool.INSTANCE.subNewEvent(birthday);
        // Rows so far: seeded, birthday, 第一次约会, then the renewed copy at index 3.
        EventModel renewed = events().queryAll_phone(p).get(3);
        assertEquals("生日", renewed.getEventName());
        assertEquals(birthday.getEventTime(), renewed.getEventTime());
        assertEquals(yearLater(pastDay(40)), renewed.getHappenTime());
        assertFalse(renewed.getIsComplete());
        assertEquals(day(0), renewed.getCreateTime());

        // About three years back, counted in 365-day years; only the name's year count matters for
        // renewal.
        long start = pastDay(40) - 3 * 365 * 86400L;
        EventModel third = event(p, "恋爱3周年", start, true);
        third.setHappenTime(pastDay(40));
        UserTool.INSTANCE.subNewEvent(third);
        // A renewed 恋爱3周年 becomes 恋爱4周年, added at index 5 after the inserted third at 4.
        assertEquals("恋爱4周年", events().queryAll_phone(p).get(5).getEventName());
        // Inserting 恋爱1周年 adds row 6, and renewing it adds nothing, so the count stays at 7.
        UserTool.INSTANCE.subNewEvent(event(p, "恋爱1周年", pastDay(40), true));
        assertEquals(7, events().queryAll_phone(p).size()); // a fixed milestone is not renewed
    }

    @Test
    public void sexAndElseInfoAreStoredPerPhoneAndMissingValuesAreRefused() throws Exception {
        String p = "13900000006";
        // The sex and info pages take the current phone from this preference and save under
        // phone-prefixed names in the "key" file.
        SPUtils.Companion.putData("phone", p, PKG);
        SexActivity sex = open(SexActivity.class);
        // The first choice saves 女 and moves on to the info page.
        tap(sex.findViewById(R.id.tv_sex_2));
        assertEquals("女", key(p + "sex", ""));
        started(ElseInfoActivity.class);
        assertTrue(sex.isFinishing());

        ElseInfoActivity info = open(ElseInfoActivity.class);
        String[] refusals = {"请填写年龄", "请填写体重", "请填写身高"};
        int[] fields = {R.id.ed_1, R.id.ed_2, R.id.ed_3};
        String[] values = {"25", "50", "165"};
        // Each submit is refused with the message of the first empty field, in the order age,
        // weight, height, and then that field is filled.
        for (int i = 0; i < 3; i++) {
            tap(info.findViewById(R.id.tv_sub));
            assertEquals(refusals[i], toast());
            assertFalse(info.isFinishing());
            ((EditText) info.findViewById(fields[i])).setText(values[i]);
        }
        tap(info.findViewById(R.id.tv_sub));
        assertTrue(info.isFinishing());
        // The three values are stored as integers.
        assertEquals(Arrays.asList(25, 50, 165), Arrays.asList(key(p + "age", 0), key(p + "weight", 0), key(p + "height", 0)));

        // A second visit saves the new choice and finishes without starting the info page.
        SexActivity again = open(SexActivity.class);
        tap(again.findViewById(R.id.tv_sex_1));
        assertEquals("男", key(p + "sex", ""));
        assertNull(nextStarted());
        assertTrue(again.isFinishing());
    }

    @Test
    public void consentPagesStoreConsentAndThePrivacyToggleFlips() throws Exception {
        PerActivity per = open(PerActivity.class);
        links(per.findViewById(R.id.tv_c));
        // Agreeing stores first = 1 and closes the page.
        tap(per.findViewById(R.id.tv_per_1));
        assertEquals(1, key("first", 0));
        assertTrue(per.isFinishing());

        // Resets consent, so the decline path starts from 0.
        SPUtils.Companion.putData("first", 0, "key");
        // With PrivacyActivity open below, declining on the consent page closes both pages and
        // leaves first at 0.
        PrivacyActivity privacy = open(PrivacyActivity.class);
        PerActivity second = open(PerActivity.class);
        tap(second.findViewById(R.id.tv_per_2));
        assertEquals(0, key("first", 0)); // leaving is no consent
        assertTrue(second.isFinishing());
        assertTrue(privacy.isFinishing());

        // The toggle flips its selected state on each tap.
        View toggle = open(PrivacyActivity.class).findViewById(R.id.tv_p);
        tap(toggle);
        assertTrue(toggle.isSelected());
        tap(toggle);
        assertFalse(toggle.isSelected());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0; x and y are view-relative.
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int x(View v) {
        // The view's horizontal window position, read from its WindowManager layout params.
        return ((WindowManager.LayoutParams) v.getLayoutParams()).x;
    }

    @Test
    public void chatViewFloatsHiddenDragsPastAThirdSnapsToTheNearerSideAndGoes() {
        // Once built with an activity, the view has a parent at once but stays GONE until show().
        ChatView chat = new ChatView(open(PrivacyActivity.class));
        assertNotNull(chat.getParent());
        assertEquals(View.GONE, chat.getVisibility());
        chat.show();
        assertEquals(View.VISIBLE, chat.getVisibility());
        int size = chat.dp2px(90);
        int screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // It starts flush right: screen width minus its 90 dp size.
        assertEquals(screen - size, x(chat));

        touch(chat, MotionEvent.ACTION_DOWN, 20, 20);
        // A move of a third of the size from the down point does not yet count as a drag.
        touch(chat, MotionEvent.ACTION_MOVE, 20 - size / 3, 20);
        assertEquals(screen - size, x(chat)); // not yet a drag
        // More than a third starts the drag; x follows the finger minus the down offset of 20,
        // here size/3 + 2.
        touch(chat, MotionEvent.ACTION_MOVE, 20 + size / 3 + 2, 400);
        assertEquals(size / 3 + 2, x(chat));
        // Lets posted layout work run before the release.
        idle();
        // Released left of mid-screen, it snaps to x = 0.
        touch(chat, MotionEvent.ACTION_UP, 20 + size / 3 + 2, 400);
        assertEquals(0, x(chat)); // nearer the left side

        touch(chat, MotionEvent.ACTION_DOWN, 20, 20);
        // Dragged past mid-screen, the release snaps it back to screen - size.
        touch(chat, MotionEvent.ACTION_MOVE, screen / 2 + 20, 400);
        idle();
        touch(chat, MotionEvent.ACTION_UP, screen / 2 + 20, 400);
        assertEquals(screen - size, x(chat)); // nearer the right side

        // destroy removes the view from its window.
        chat.destroy();
        assertNull(chat.getParent());
    }
}
