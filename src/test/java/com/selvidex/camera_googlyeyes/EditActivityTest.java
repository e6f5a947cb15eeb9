/*
 * Robolectric tests that start EditActivity with a photo path under the galleryPhoto or
 * cameraPhoto extra, then check the shown image, long-press stickers, dragging, saving to PNG, the
 * premium dialog and the banner callback. Each test builds a fresh activity through setup, so
 * creation, layout and the banner load have run before the first assertion. photo() supplies a
 * real decodable file, and drag() sends the DOWN and MOVE pair that StickerImageView turns into a
 * move.
 */
package com.selvidex.camera_googlyeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /** A blue 200x100 photo written as a real PNG file. */
    private static String photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The 200-pixel width lets the first test recognise this photo, and the blue fill is what
        // the save test expects beside the sticker.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static EditActivity open(String key, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        // With a null key the intent carries no extra at all, the case that should end in the
        // retrieval error toast.
        if (key != null) intent.putExtra(key, path);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /** A finger that lands on the view at (10, 10) and moves by (dx, dy). */
    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Dispatched straight to the view with no parent hit test, so the sticker gets the events
        // wherever it sits; the DOWN at (10, 10) is the base the MOVE is measured from.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
    }

    @Test
    public void showsThePhotoGalleryFirstAndStaysBlankOrToastsOnBadInput() throws IOException {
        // Both extras are given, a good gallery file and a missing camera path, so a shown bitmap
        // 200 wide proves the gallery path wins.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("galleryPhoto", photo()).putExtra("cameraPhoto", "/no/such.png");
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.iv_photo);
        assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertTrue(activity.findViewById(R.id.toolbar).isShown());

        assertNull(((ImageView) open("cameraPhoto", "/no/such.png").findViewById(R.id.iv_photo)).getDrawable());
        open(null, null);
        assertEquals("Error retrieving image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressAddsEyeStickersThatFollowADrag() throws IOException {
        EditActivity activity = open("cameraPhoto", photo());
        ViewGroup layout = activity.findViewById(R.id.framelayout);
        activity.findViewById(R.id.iv_photo).performLongClick();
        activity.findViewById(R.id.iv_photo).performLongClick();
        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(2) instanceof StickerImageView);
        View sticker = layout.getChildAt(2);
        assertTrue(((ImageView) sticker).getDrawable() instanceof BitmapDrawable);

        // The DOWN stores raw (10, 10) and the MOVE arrives at (40, 30), so the sticker moves from
        // 0 by exactly 30 and 20, while the other sticker at index 1 stays at 0.
        drag(sticker, 30, 20);
        assertEquals(30f, sticker.getX(), 0f);
        assertEquals(20f, sticker.getY(), 0f);
        assertEquals(0f, layout.getChildAt(1).getX(), 0f);
    }

    @Test
    public void saveWritesPhotoWithStickersAsPng() throws IOException {
        EditActivity activity = open("galleryPhoto", photo());
        activity.findViewById(R.id.iv_photo).performLongClick();
        ViewGroup layout = activity.findViewById(R.id.framelayout);
        // Runs the main looper's pending work, including the layout pass, so the frame's width and
        // height are real sizes before the drag uses them.
        shadowOf(Looper.getMainLooper()).idle();
        // Shifts the sticker by half the frame less 32 pixels each way, toward the frame's centre;
        // for a 400x300 frame that is (168, 118). The pixel checks then expect white at the centre
        // and the blue photo 40 pixels to its left.
        drag(layout.getChildAt(1), layout.getWidth() / 2 - 32, layout.getHeight() / 2 - 32);
        activity.findViewById(R.id.tb_save).performClick();

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/GooglyEyesCamera");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // GooglyPhoto, a date of at least eight digits, an underscore and six time digits: the
        // same yyyyMMdd_HHmmss stamp the loop below builds.
        assertTrue(saved[0].getName().matches("GooglyPhoto\\d{8,}_\\d{6}\\.png"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // As wide as the frame, so the save renders the frame with its stickers, not the 200-pixel
        // photo alone.
        assertEquals(layout.getWidth(), png.getWidth());
        assertEquals(Color.WHITE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals(Color.BLUE, png.getPixel(png.getWidth() / 2 - 40, png.getHeight() / 2));

        // A folder that holds a file takes the names of the next saves, so writing the PNG fails.
        assertTrue(saved[0].delete());
        long now = System.currentTimeMillis();
        // Blocks the names for this second and the next two, so the save still collides if the
        // clock ticks before it stamps; e.g. if now falls late in one second and the save stamps
        // the next, the second blocked name matches.
        for (int second = 0; second < 3; second++) {
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(now + second * 1000));
            assertTrue(new File(dir, "GooglyPhoto" + stamp + ".png/taken").mkdirs());
        }
        activity.findViewById(R.id.tb_save).performClick();
        assertEquals("Error saving image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyShowsPremiumDialogWhoseYesOpensStoreAndNoDismisses() throws IOException {
        EditActivity activity = open("galleryPhoto", photo());
        activity.findViewById(R.id.tb_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.tv_title).isShown() && dialog.findViewById(R.id.tv_ads).isShown());

        dialog.findViewById(R.id.btn_yes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.selvidex.camera_googlyeyespro",
                store.getDataString());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bannerLoadReachesTheScreensListenerWithNoFill() throws IOException {
        open("galleryPhoto", photo());
        // Banner's load answers onNoFill at once, so by the end of setup the activity's listener
        // has logged it as the first entry under the tag TAG.
        assertEquals("onNoFill", ShadowLog.getLogsForTag("TAG").get(0).msg);
    }
}
