/*
 * Tests the account screen with native graphics, so the avatar can be identified by the colour of
 * its centre pixel. After logging in, the tests check the masked phone, the server's id and the
 * default sex. They also check that edits to name and sex are kept for each phone. The avatar
 * tests trace the path from camera or gallery through a simulated cropping app to the image shown
 * afterwards. Ads are switched off before each test.
 */
package cn.selmedor.eyefocus.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import cn.selmedor.eyefocus.AppTest;
import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.net.Constant;
import cn.selmedor.eyefocus.net.RetrofitUtil;
import cn.selmedor.eyefocus.tool.SPUtils;
import cn.selmedor.eyefocus.view.AccountActivity;
import cn.selmedor.eyefocus.view.SettingActivity;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The account screen; real graphics, so what an image view shows can be told by its colour. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
    /**
     * Colours as 24-bit RGB: the colour the server draws its avatar in, and the two colours the
     * crops hand back.
     */
    private static final int SERVER_AVATAR = 0xbdbdbd, RED = 0xe53935, BLUE = 0x1e88e5;

    @Before
    public void noAds() {
        // A csj_switch of 0 in the "key" file keeps ads off while these screens run.
        SPUtils.Companion.putData("csj_switch", 0, "key");
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void tapInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        idle();
        // Every dialog button used here must also close its dialog.
        assertTrue(!d.isShowing());
    }

    /** An image as the server replacement draws it: a square of one colour. */
    private static byte[] png(int rgb) throws IOException {
        // The server replacement draws a one-colour square for img/<rrggbb>.png; %06x pads to six
        // hex digits, so RED gives "img/e53935.png".
        try (InputStream in = new URL(Constant.INSTANCE.getBase_url() + String.format("img/%06x.png", rgb)).openStream()) {
            return in.readAllBytes();
        }
    }

    private static int centre(ImageView v) {
        Drawable d = v.getDrawable();
        // -1 can never equal a masked 24-bit colour, so an image view with no bitmap yet keeps
        // assertShows waiting.
        if (!(d instanceof BitmapDrawable)) return -1;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // getPixel cannot read a HARDWARE bitmap, so a software ARGB_8888 copy is made first.
        if (b.getConfig() == Bitmap.Config.HARDWARE) b = b.copy(Bitmap.Config.ARGB_8888, false);
        // The mask drops alpha, leaving plain RGB to compare with the constants.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    private static void assertShows(Activity a, int rgb) throws InterruptedException {
        ImageView head = a.findViewById(R.id.iv_head);
        // Polls up to 250 times at 20 ms, about 5 s, running posted work each time so a loaded
        // image can reach the view; hex strings make a failure show readable colours.
        for (int i = 0; i < 250 && centre(head) != rgb; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(Integer.toHexString(rgb), Integer.toHexString(centre(head)));
    }

    @Test
    public void accountShowsTheServersUserAndKeepsNameAndSexPerPhone() throws InterruptedException {
        login("13812345678");
        String id = RetrofitUtil.Companion.getRetrofitService().getUserInfo().blockingFirst().getData().getId();
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.tv_account);
        AccountActivity account = open(AccountActivity.class, nextStarted());
        // Before any edit the name is the phone with its middle four digits masked.
        assertEquals("138****5678", text(account, R.id.tv_name));
        assertEquals(id, text(account, R.id.tv_id));
        assertEquals("男", text(account, R.id.tv_sex));
        assertShows(account, SERVER_AVATAR);

        tap(account, R.id.tv_name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_new_name)).setText("小明");
        tapInDialog(R.id.tv_qd);
        assertEquals("小明", text(account, R.id.tv_name));
        Thread.sleep(610); // a second tap on the same view counts only after 600 ms
        tap(account, R.id.tv_name);
        tapInDialog(R.id.tv_qd); // nothing typed
        assertEquals("小明", text(account, R.id.tv_name));
        tap(account, R.id.tv_sex);
        tapInDialog(R.id.tv_choice_2);
        assertEquals("女", text(account, R.id.tv_sex));

        // A freshly opened screen shows the edited name and sex, so both were stored.
        account = open(AccountActivity.class);
        assertEquals("小明", text(account, R.id.tv_name));
        assertEquals("女", text(account, R.id.tv_sex));
        // A different phone gets the defaults back, because the edits are kept per phone.
        login("13900001111");
        account = open(AccountActivity.class);
        assertEquals("139****1111", text(account, R.id.tv_name));
        assertEquals("男", text(account, R.id.tv_sex));
    }

    /** Plays the cropping app: checks what it is asked to crop, hands back the image it wrote. */
    private static void crop(AccountActivity a, Uri source, byte[] image) {
        // The crop request must be the CROP action on the source image; the given bytes are then
        // registered on its EXTRA_OUTPUT URI, so reading that URI yields them, and the crop
        // returns RESULT_OK.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(source, crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(a.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(image));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void avatarFromCameraOrGalleryGoesThroughTheCropAndIsShownAfterwards() throws Exception {
        login("13812345678");
        AccountActivity account = open(AccountActivity.class);
        tap(account, R.id.ll_head);
        tapInDialog(R.id.tv_photo);
        IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        // The gallery hands back an image, and the crop request that follows is cancelled.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", SPUtils.Companion.getData("13812345678head", "", "key")); // a cancelled crop keeps the server's avatar
        assertShows(open(AccountActivity.class), SERVER_AVATAR);

        // ll_head is tapped a second time, so the tap waits out the 600 ms guard.
        Thread.sleep(610);
        tap(account, R.id.ll_head);
        tapInDialog(R.id.tv_camera);
        IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to this URI, and the crop must then be asked to crop that same URI.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(account, photo, png(RED));
        assertShows(account, RED);

        Thread.sleep(610);
        tap(account, R.id.ll_head);
        tapInDialog(R.id.tv_photo);
        IntentForResult gallery = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(account).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(account, picked, png(BLUE));
        assertShows(account, BLUE);

        // the crop's file (written by the cropping app) is the avatar from now on, not the server's
        File cropped = new File(SPUtils.Companion.getData("13812345678head", "", "key"));
        cropped.getParentFile().mkdirs();
        // Writing the image at that path and reopening the screen shows that the avatar is read
        // from the file.
        Files.write(cropped.toPath(), png(BLUE));
        assertShows(open(AccountActivity.class), BLUE);
    }
}
