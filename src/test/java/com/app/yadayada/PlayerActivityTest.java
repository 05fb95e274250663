/*
 * Exercises PlayerActivity with the extras RecordAudioActivity passes on: setUp writes a cropped
 * photo, an audio file and a video into external storage, and each test starts the screen, taps
 * save, a share target or the toolbar back, then checks database rows, files on disk, toasts and
 * the next started intent. Share checks read the video back through the content uri the activity
 * hands out, and adding package info to the shadow package manager switches the share path for the
 * two social apps. Closing depends on is_edited and only_sharing: an edited row is updated, while
 * a new item's files are deleted on discard.
 */
package com.app.yadayada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.app.yadayada.activities.MainActivity;
import com.app.yadayada.activities.PlayerActivity;
import com.app.yadayada.database.DBHelper;
import com.app.yadayada.model.SavedMediaList;
import com.app.yadayada.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** The preview screen: save (insert or update), share hand-offs, close asking save or discard. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated in setUp for every test, since the discard path deletes them.
     */
    private File photo, audio, mp4;

    @Before
    public void setUp() throws Exception {
        // Reset before the files are written, so the share uri is built from fresh provider state.
        TestMedia.resetFileProvider();
        File dir = Environment.getExternalStorageDirectory();
        // 360x450 has the 4:5 shape of the 1080:1350 cropScale passed in start.
        photo = TestMedia.jpeg(new File(dir, "crop.jpg"), 360, 450);
        audio = TestMedia.audio(new File(dir, "YadaYadaAudio1.aac"), 2);
        mp4 = TestMedia.video(new File(dir, "YADA_YADA_Narrated_Photo.mp4"), 360, 450, 2);
        TestMedia.registerMedia(mp4);
    }

    /** The extras RecordAudioActivity hands on after its merge. */
    private PlayerActivity start(boolean edited, int mediaId, Boolean onlySharing) {
        // media_id and is_edited pick between inserting a new row and updating an existing one on
        // save or close.
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra("record_audioPath", audio.getAbsolutePath())
                .putExtra("media_id", mediaId)
                .putExtra("is_edited", edited)
                .putExtra("final_out_put_path", mp4.getAbsolutePath())
                .putExtra("photoPath", photo.getAbsolutePath())
                .putExtra("cropScale", "1080:1350")
                .putExtra("media_type", "audio");
        // null leaves only_sharing absent instead of false.
        if (onlySharing != null) {
            intent.putExtra("only_sharing", onlySharing);
        }
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static void assertStartedMain(PlayerActivity activity) {
        // Returning home means both starting MainActivity and finishing this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static Dialog closeDialog(PlayerActivity activity) {
        // The toolbar back button opens the save-or-discard dialog rather than closing the screen.
        activity.findViewById(R.id.iv_toolbar_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void previewAndSaveInsertsRow() {
        PlayerActivity activity = start(false, 0, null);
        VideoView video = activity.findViewById(R.id.videoView1);
        // The player loads the final output as a file uri.
        assertEquals(Uri.fromFile(mp4).toString(), shadowOf(video).getVideoURIString());

        // Save with media_id 0 and is_edited false inserts one new row.
        activity.findViewById(R.id.txtSave).performClick();
        List<SavedMediaList> rows = new DBHelper(app).getAllSavedMedia();
        assertEquals(1, rows.size());
        SavedMediaList row = rows.get(0);
        assertEquals(photo.getAbsolutePath(), row.getCrop_image_path());
        assertEquals(audio.getAbsolutePath(), row.getRecord_audio_path());
        // No record_videoPath extra was given, so that column stays null.
        assertNull(row.getRecord_video_path());
        assertEquals(mp4.getAbsolutePath(), row.getFinal_out_put_path());
        assertEquals("audio", row.getMedia_type());
        assertEquals("1080:1350", row.getScale());
        // Saving sets the paywall flag that MainActivity checks before letting the user add a new
        // photo.
        assertTrue(Pref.getValueboolean(app, "com.app.yadayada.paywall", false));
        assertStartedMain(activity);
    }

    @Test
    public void shareHandsTheVideoToChooserInstagramAndFacebook() throws Exception {
        PlayerActivity activity = start(false, 0, null);
        byte[] video = Files.readAllBytes(mp4.toPath());

        // "more": a chooser over ACTION_SEND with a content uri that reads the video
        activity.findViewById(R.id.ll_more).performClick();
        // A null package means the send is not bound to any app.
        Intent send = chosen(shadowOf(activity).getNextStartedActivity(), null);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content uri from the app's file provider, not a raw file path.
        assertEquals("com.app.yadayada.fileprovider", stream.getAuthority());
        // Reading through the resolver must return the video's exact bytes.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(video, in.readAllBytes());
        }

        // Instagram and Facebook absent: a toast; for Facebook also the general chooser
        activity.findViewById(R.id.ivInstagram).performClick();
        // With the app absent, the Instagram button starts nothing and only shows a toast naming
        // it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Instagram"));
        activity.findViewById(R.id.fb_share_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Facebook"));
        // With its app absent, the Facebook button shows a toast and also falls back to the
        // general chooser with the same stream.
        assertEquals(stream, chosen(shadowOf(activity).getNextStartedActivity(), null).getParcelableExtra(Intent.EXTRA_STREAM));

        // installed: Instagram through a chooser bound to its package, Facebook through its share dialog
        install("com.instagram.android");
        install("com.facebook.katana");
        activity.findViewById(R.id.ivInstagram).performClick();
        // Instagram gets a chooser whose send is bound to its package.
        assertEquals(stream, chosen(shadowOf(activity).getNextStartedActivity(), "com.instagram.android")
                .getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.fb_share_button).performClick();
        // Facebook gets a direct ACTION_SEND set to its package, with no chooser around it.
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(stream, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static Intent chosen(Intent chooser, String pkg) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(pkg, send.getPackage());
        return send;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void closeKeepsEditedItemFilesAndUpdatesItsRowButDiscardsNewItemFiles() {
        // an edited item: "No" keeps the files its row points to; "Yes" updates that row
        DBHelper db = new DBHelper(app);
        // An existing row for the edit case; the id is cast to int because media_id travels as an
        // int extra.
        int id = (int) db.insertMediaList("old.jpg", null, "old.mp3", "old.mp4", "audio", "1080:1080");
        PlayerActivity activity = start(true, id, null);
        // "No" on an edited item leaves both the files and the row's old output untouched.
        closeDialog(activity).findViewById(R.id.txt_alert_cancel).performClick();
        assertTrue(photo.exists() && audio.exists() && mp4.exists());
        assertEquals("old.mp4", db.getAllSavedMedia().get(0).getFinal_out_put_path());
        assertStartedMain(activity);
        // A fresh instance is needed because the previous one has finished.
        activity = start(true, id, null);
        // "Yes" updates the same row in place: still one row, same id, new output path and scale.
        closeDialog(activity).findViewById(R.id.txt_alert_ok).performClick();
        List<SavedMediaList> rows = db.getAllSavedMedia();
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).getId());
        assertEquals(mp4.getAbsolutePath(), rows.get(0).getFinal_out_put_path());
        assertEquals("1080:1350", rows.get(0).getScale());
        assertStartedMain(activity);

        // a new item: "No" deletes its files, saves nothing and goes home
        activity = start(false, 0, null);
        closeDialog(activity).findViewById(R.id.txt_alert_cancel).performClick();
        // "No" on a new item deletes its photo, audio and video.
        assertFalse(photo.exists() || audio.exists() || mp4.exists());
        // Only the edited row remains, so nothing was inserted.
        assertEquals(1, db.getAllSavedMedia().size());
        assertStartedMain(activity);

        // only sharing: no save button, close just finishes
        activity = start(false, id, true);
        // In only_sharing mode the save button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.txtSave).getVisibility());
        activity.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
        // Close just finishes, with no home screen started and no dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
