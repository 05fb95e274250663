/*
 * Drives the edit flow for one saved item under Robolectric. setUp prepares a photo, a recording
 * and an output video through TestMedia in a temporary folder, inserts the item through DBHelper
 * and sets the unlimited-edition preference. Each test then opens the editor by clicking through
 * MainActivity's grid, presses one of the edit screen's options, and checks the intent that was
 * started: its target screen, the item's id and paths, and for photos the decoded image size. The
 * last test denies the permissions and answers the permission request itself to reach the settings
 * alert.
 */
package com.app.yadayada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.app.yadayada.activities.EditMediaActivity;
import com.app.yadayada.activities.ImageCropActivity;
import com.app.yadayada.activities.MainActivity;
import com.app.yadayada.activities.RecordAudioActivity;
import com.app.yadayada.activities.RecordVideoActivityNew;
import com.app.yadayada.database.DBHelper;
import com.app.yadayada.utils.Pref;
import com.app.yadayada.videocrop.features.select.VideoSelectActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Edit a saved item: home grid item "more" -> Edit -> the edit screen, then change photo size,
 * new photo (gallery, camera) and new video, each starting its screen with the item's id and paths.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMediaActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File crop;
    private File audio;
    /**
     * The row id returned by insertMediaList; every screen started from the editor must carry it
     * as media_id.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        TestMedia.resetFileProvider();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the photo and video options go on without a permission request; the
        // last test takes them back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        crop = TestMedia.jpeg(tmp.newFile("crop.jpg"), 1080, 1350);
        audio = TestMedia.audio(tmp.newFile("rec.m4a"), 1);
        File out = TestMedia.video(tmp.newFile("out.mp4"), 320, 400, 1);
        TestMedia.registerMedia(out);
        // an item the narration job saved; the unlimited edition, as a purchase sets it
        id = (int) new DBHelper(app).insertMediaList(crop.getAbsolutePath(), null, audio.getAbsolutePath(),
                out.getAbsolutePath(), "audio", "1080:1350");
        Pref.setValueboolean(app, "unlimited_edition", true);
    }

    /** Home: the item's "more", then Edit; the edit screen started with what MainActivity sent. */
    private EditMediaActivity openEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerSavedMedia);
        // The grid is measured and laid out by hand so getChildAt(0) has a bound row to click;
        // that row is the item from setUp, the only one saved.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).findViewById(R.id.ivSavedMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_btm_sheet_edit).performClick();
        // The intent MainActivity queued for the Edit choice is replayed to build the edit screen
        // with exactly those extras.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditMediaActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditMediaActivity.class, edit).setup().get();
    }

    /**
     * Takes one started intent off the shadow's queue and fails unless it targets the given
     * screen, so each call uses up the intent it checked.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Change photo size: the crop screen with the item's photo, then straight back to the narration recorder. */
    @Test
    public void changePhotoSizeRecropsAndReturnsToRecorder() throws Exception {
        EditMediaActivity edit = openEditor();
        edit.findViewById(R.id.textChangePhoto).performClick();
        Intent toCrop = started(edit, ImageCropActivity.class);
        assertEquals(crop.getAbsolutePath(), toCrop.getStringExtra("photoPath"));
        assertEquals(id, toCrop.getIntExtra("media_id", 0));
        assertTrue(toCrop.getBooleanExtra("is_edited", false));

        ImageCropActivity cropScreen = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        cropScreen.findViewById(R.id.ll_insta_square).performClick();
        cropScreen.findViewById(R.id.btn_image_crop_next).performClick();
        // The crop screen starts the recorder only after work that does not finish on the click,
        // so this polls for up to 10000 ms until a start is queued.
        TestMedia.waitFor("recorder", () -> shadowOf(cropScreen).peekNextStartedActivity() != null, 10000);
        Intent rec = started(cropScreen, RecordAudioActivity.class);
        assertEquals(id, rec.getIntExtra("media_id", 0));
        assertTrue(rec.getBooleanExtra("is_edited", false));
        assertEquals(audio.getAbsolutePath(), rec.getStringExtra("record_audioPath"));
        // The square choice gives a 1:1 scale written as 1200:1200, while the saved image itself
        // is 1080 by 1080, as checked below.
        assertEquals("1200:1200", rec.getStringExtra("cropScale"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so outWidth and outHeight are filled
        // without allocating a bitmap.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(rec.getStringExtra("photoPath"), o);
        assertEquals("1080x1080", o.outWidth + "x" + o.outHeight);
    }

    /** New photo from the gallery, then from the camera: each goes to the crop screen for the same item. */
    @Test
    public void newPhotoFromGalleryOrCameraGoesToCrop() throws Exception {
        EditMediaActivity edit = openEditor();
        // The picked file is put in the external cache so the app's file provider authority can
        // give a content Uri for it, like a gallery answer.
        File picked = TestMedia.jpeg(new File(app.getExternalCacheDir(), "picked.jpg"), 800, 600);
        Uri content = FileProvider.getUriForFile(app, "com.app.yadayada.fileprovider", picked);
        int[] choices = {R.id.txt_btm_sheet_pick_image_gallery, R.id.txt_btm_sheet_pick_image_camera};
        for (int choice : choices) {
            edit.findViewById(R.id.textNewPhoto).performClick();
            ShadowDialog.getLatestDialog().findViewById(choice).performClick();
            ShadowActivity.IntentForResult ask = shadowOf(edit).getNextStartedActivityForResult();
            Intent answer = new Intent();
            if (choice == R.id.txt_btm_sheet_pick_image_gallery) {
                answer.setData(content);
            } else {
                // the camera app writes the photo where the app asked
                Uri target = ask.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // Only the last segment of the requested output Uri is used, so the photo is
                // written under the external cache with that name.
                TestMedia.jpeg(new File(app.getExternalCacheDir(), target.getLastPathSegment()), 800, 600);
            }
            // The answer is fed to the editor's onActivityResult with the request's own intent, as
            // after the picker or camera closes.
            shadowOf(edit).receiveResult(ask.intent, Activity.RESULT_OK, answer);
            Intent toCrop = started(edit, ImageCropActivity.class);
            String path = toCrop.getStringExtra("photoPath");
            // The crop screen must get a new file, not the item's old photo; a width of 800 shows
            // it is the picked or captured image.
            assertFalse(crop.getAbsolutePath().equals(path));
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            assertEquals(800, o.outWidth);
            assertEquals(id, toCrop.getIntExtra("media_id", 0));
            assertEquals("audio", toCrop.getStringExtra("media_type"));
            assertEquals(audio.getAbsolutePath(), toCrop.getStringExtra("record_audioPath"));
            // "2" marks a photo replacement here, against "3" for a new video in the next test.
            assertEquals("2", toCrop.getStringExtra("old_media_edited"));
        }
    }

    /** New video: the record sheet's three choices, each with the item's photo, scale and id. */
    @Test
    public void newVideoOffersRecordersAndUpload() throws Exception {
        EditMediaActivity edit = openEditor();
        int[] choices = {R.id.txt_btm_sheet_record_audio, R.id.txt_btm_sheet_record_video, R.id.txt_btm_sheet_upload_video};
        Class<?>[] screens = {RecordAudioActivity.class, RecordVideoActivityNew.class, VideoSelectActivity.class};
        // choices and screens are parallel arrays: the i-th sheet button must start the i-th
        // screen.
        for (int i = 0; i < choices.length; i++) {
            edit.findViewById(R.id.textNewVideo).performClick();
            ShadowDialog.getLatestDialog().findViewById(choices[i]).performClick();
            Intent next = started(edit, screens[i]);
            assertEquals(crop.getAbsolutePath(), next.getStringExtra("photoPath"));
            // The scale stays the item's saved 1080:1350, since no crop happens on this path.
            assertEquals("1080:1350", next.getStringExtra("cropScale"));
            assertEquals(id, next.getIntExtra("media_id", 0));
            assertTrue(next.getBooleanExtra("is_edited", false));
            assertEquals("3", next.getStringExtra("old_media_edited"));
        }
    }

    /** New photo without camera and storage: the host's refusal leads to an alert, and OK to the app's settings. */
    @Test
    public void newPhotoDeniedOffersSettings() throws Exception {
        EditMediaActivity edit = openEditor();
        // The permissions are denied only after the editor has opened, so only the new-photo
        // action meets the refusal.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.textNewPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_btm_sheet_pick_image_gallery).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(edit).getLastRequestedPermission();
        // The recorded request is answered here with both permissions denied, using the request's
        // own code and permission order.
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the OK click run before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the settings page last, and before it only the host's permission request, no picker
        Intent settings = shadowOf(edit).getNextStartedActivity();
        // Drains the rest of the queue so that every earlier start is checked, and none may be a
        // pick intent.
        for (Intent earlier; (earlier = shadowOf(edit).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_PICK.equals(earlier.getAction()));
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page must target this app's package through a package: Uri.
        assertEquals("package:com.app.yadayada", settings.getDataString());
    }
}
