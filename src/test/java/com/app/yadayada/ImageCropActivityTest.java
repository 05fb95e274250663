package com.app.yadayada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.app.yadayada.activities.ImageCropActivity;
import com.app.yadayada.activities.RecordAudioActivity;
import com.app.yadayada.activities.RecordVideoActivityNew;
import com.app.yadayada.videocrop.features.select.VideoSelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Crop to a social-media size: a preset, Next, the 1080-wide photo on disk, then the record sheet
 * (a new photo) or the recorder (an edited item).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the screen with the extras given, taps the preset, then Next; waits for the resized photo. */
    private ImageCropActivity cropAndNext(Bundle extras, int presetId) throws Exception {
        Intent intent = new Intent().putExtras(extras);
        // setup() runs create, start and resume, so the preset and Next views exist and take
        // clicks.
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, intent).setup();
        ImageCropActivity activity = controller.get();
        // A resource id is never 0, so 0 means no preset is tapped and Next works on the screen's
        // own default.
        if (presetId != 0) {
            activity.findViewById(presetId).performClick();
        }
        activity.findViewById(R.id.btn_image_crop_next).performClick();
        return activity;
    }

    private static Bundle newPhoto(File photo) {
        // as MainActivity.goToCropping sends it
        Bundle b = new Bundle();
        b.putString("photoPath", photo.getAbsolutePath());
        // MainActivityTest asserts this same value on the intent MainActivity sends, so keep the
        // two in step.
        b.putString("media_type", "orignal");
        return b;
    }

    /** The pixel size of the image file, as the decoder reads it. */
    private static String size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read, so no bitmap is built. An unreadable file leaves -1 in both
        // fields and gives "-1x-1".
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth + "x" + o.outHeight;
    }

    private static View sheetView(int id) {
        // The most recently shown dialog must be the sheet, and it must still be open.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View view = sheet.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** A new photo, Instagram portrait: a 1080x1350 photo, then each choice of the record sheet. */
    @Test
    public void cropsNewPhotoAndOffersRecordSheet() throws Exception {
        File photo = TestMedia.jpeg(tmp.newFile("photo.jpg"), 1600, 1200);
        ImageCropActivity activity = cropAndNext(newPhoto(photo), R.id.ll_insta_port);
        // The resize finishes later, so the sheet is polled for, with 10000 as the limit, rather
        // than checked at once.
        TestMedia.waitFor("record sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_btm_sheet_record_audio) != null, 10000);

        // The two arrays pair by index: each sheet choice and the screen it must start.
        int[] choices = {R.id.txt_btm_sheet_record_audio, R.id.txt_btm_sheet_record_video, R.id.txt_btm_sheet_upload_video};
        Class<?>[] screens = {RecordAudioActivity.class, RecordVideoActivityNew.class, VideoSelectActivity.class};
        for (int i = 0; i < choices.length; i++) {
            if (i > 0) {
                // the sheet closes on a tap; Next again shows it anew
                activity.findViewById(R.id.btn_image_crop_next).performClick();
                TestMedia.waitFor("record sheet again", () -> ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.txt_btm_sheet_record_audio) != null, 10000);
            }
            sheetView(choices[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            String path = started.getStringExtra("photoPath");
            // The photo passed on is a new file; the original is never the one handed over.
            assertFalse(photo.getAbsolutePath().equals(path));
            assertEquals("1080x1350", size(path));
            assertEquals("1080:1350", started.getStringExtra("cropScale"));
            // A new photo carries no item id and is not marked as edited.
            assertEquals(0, started.getIntExtra("media_id", -1));
            assertFalse(started.getBooleanExtra("is_edited", false));
        }
    }

    /** The sheet's bundle after a preset: the resized size, the cropScale and its height passed on. */
    private String[] sheetResult(File photo, int presetId) throws Exception {
        ImageCropActivity activity = cropAndNext(newPhoto(photo), presetId);
        TestMedia.waitFor("record sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_btm_sheet_record_audio) != null, 10000);
        sheetView(R.id.txt_btm_sheet_record_audio).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Order: the decoded size of the passed photo, cropScale, cropScaleHeight.
        return new String[]{size(started.getStringExtra("photoPath")), started.getStringExtra("cropScale"),
                started.getStringExtra("cropScaleHeight")};
    }

    /** 1080 wide always; the square preset is 1080x1080; an odd height loses a line. */
    @Test
    public void resizesTo1080WideWithEvenHeight() throws Exception {
        File wide = TestMedia.jpeg(tmp.newFile("wide.jpg"), 1600, 1200);
        // 1000 wide so the height scales by 1.08: 701 becomes 757.08, then 757, then the even 756.
        File odd = TestMedia.jpeg(tmp.newFile("odd.jpg"), 1000, 701);
        // The square preset sends 1200:1200 though the file is 1080x1080. cropScale is not the
        // output size, and cropScaleHeight repeats its second number.
        assertArrayEquals(new String[]{"1080x1080", "1200:1200", "1200"}, sheetResult(wide, R.id.ll_insta_square));
        // the whole photo: 701 * 1080 / 1000 = 757, made even
        assertArrayEquals(new String[]{"1080x756", "1080:1080", "1080"}, sheetResult(odd, R.id.ll_orignal));
        // 16:9 of 1600x1200 is 1600x900: 900 * 1080 / 1600 = 607, made even
        assertArrayEquals(new String[]{"1080x606", "1200:675", "675"}, sheetResult(wide, R.id.ll_fb_land));
        // the second network's portrait is 4:5 like the first's
        assertArrayEquals(new String[]{"1080x1350", "1080:1350", "1350"}, sheetResult(wide, R.id.ll_fb_port));
    }

    /** Without a photo (none given, or one that cannot be decoded) a preset and Next leave the screen usable. */
    @Test
    public void presetAndNextWithoutPhotoLeaveScreenUsable() throws Exception {
        // An empty file, so the decoder gets no bytes.
        File broken = tmp.newFile("broken.jpg");
        for (Bundle extras : new Bundle[]{new Bundle(), newPhoto(broken)}) {
            ImageCropActivity activity = cropAndNext(extras, R.id.ll_insta_port);
            // The latest dialog here is the one shown while saving; its closing marks the crop as
            // given up.
            Dialog saving = ShadowDialog.getLatestDialog();
            TestMedia.waitFor("crop given up", () -> !saving.isShowing(), 10000);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Editing a video item goes straight to the video recorder with the item's id and video. */
    @Test
    public void editedVideoItemGoesStraightToRecorder() throws Exception {
        File photo = TestMedia.jpeg(tmp.newFile("photo.jpg"), 1600, 1200);
        Bundle b = new Bundle();
        // as EditMediaActivity's "change photo size" sends it
        b.putInt("media_id", 7);
        b.putString("photoPath", photo.getAbsolutePath());
        // This path is only passed on, so the file need not exist.
        b.putString("record_videoPath", "/sdcard/rec.mp4");
        b.putString("media_type", "video");
        b.putBoolean("is_edited", true);
        b.putString("old_media_edited", "1");
        ImageCropActivity activity = cropAndNext(b, R.id.ll_insta_story);
        // An edited item shows no sheet, so the started screen is polled for. peek leaves it
        // queued for the read below.
        TestMedia.waitFor("recorder", () -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordVideoActivityNew.class.getName(), started.getComponent().getClassName());
        // The story preset gives 9:16 at 1080 wide.
        assertEquals("1080x1920", size(started.getStringExtra("photoPath")));
        assertEquals("1080:1920", started.getStringExtra("cropScale"));
        assertEquals(7, started.getIntExtra("media_id", 0));
        assertTrue(started.getBooleanExtra("is_edited", false));
        assertEquals("/sdcard/rec.mp4", started.getStringExtra("record_videoPath"));
        assertEquals("video", started.getStringExtra("media_type"));
        assertEquals("1", started.getStringExtra("old_media_edited"));
    }
}
