/*
 * Exercises the narration screen under Robolectric: before each test the permissions are granted
 * and a 1080x1350 photo is written, then start() launches the screen with the extras the crop
 * screen passes and waits until the photo is drawn. record() reads the activity's private recorder
 * by reflection to learn its output path, advances the clock, stops, and writes the supplied audio
 * bytes at that path. Next runs an ffmpeg merge off the main thread, so tests poll with waitFor
 * until PlayerActivity starts or a toast appears, then probe the mp4's codecs, size and duration.
 */
package com.app.yadayada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.yadayada.activities.PlayerActivity;
import com.app.yadayada.activities.RecordAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Narration: record, play back, re-record, Next merges photo + watermark + audio with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rewritten before every test and passed as "photoPath"; the merged video is expected to keep
     * its 1080x1350 size.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the activity's permission checks find these held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the photo as ImageCropActivity leaves it: cropped and resized to 1080 wide
        photo = TestMedia.jpeg(new File(Environment.getExternalStorageDirectory(), "YadaYada/crop.jpg"), 1080, 1350);
    }

    /** Starts the recorder screen the way ImageCropActivity's record sheet does for a new photo. */
    private RecordAudioActivity start() throws Exception {
        // "cropScale" matches the photo's size, and the probe later expects width 1080 and height
        // 1350 from it.
        return start(new Intent(app, RecordAudioActivity.class)
                .putExtra("photoPath", photo.getAbsolutePath())
                .putExtra("cropScale", "1080:1350")
                .putExtra("media_type", "original")
                .putExtra("media_id", 0)
                .putExtra("cropScaleWidth", "1080")
                .putExtra("cropScaleHeight", "1350"));
    }

    private RecordAudioActivity start(Intent intent) throws Exception {
        RecordAudioActivity activity = Robolectric.buildActivity(RecordAudioActivity.class, intent).setup().get();
        ImageView shown = activity.findViewById(R.id.img_record_audio_cropped_image);
        // Waiting until the drawable is set, for up to 10 s, keeps later taps from running before
        // the photo is loaded.
        TestMedia.waitFor("photo shown", () -> shown.getDrawable() != null, 10000);
        return activity;
    }

    /**
     * Taps record, lets the clock run, taps stop, and writes what the microphone "recorded" at the
     * path the activity gave the recorder. The timer reposts itself at once, so the looper runs it
     * task by task here instead of idling.
     */
    private File record(RecordAudioActivity activity, int seconds, byte[] content) throws Exception {
        ImageView button = activity.findViewById(R.id.ivPlayRecordAudio);
        button.performClick();
        // The field is private, so it is read by name; renaming it in the activity makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = RecordAudioActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(activity);
        // The shadow recorder reports the path the activity configured, which is where the test
        // later places the audio.
        File out = new File(shadowOf(recorder).getOutputPath());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // One task is enough for the timer to read the advanced clock before stop is tapped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        button.performClick();
        // The activity clears its recorder field on stop; a non-null value means the second tap
        // did not stop recording.
        assertNull("recording stopped", field.get(activity));
        // Written only after stop, so the file at this path holds exactly the given bytes when
        // Next reads it.
        Files.write(out.toPath(), content);
        return out;
    }

    private static byte[] aac(double seconds) throws Exception {
        // The encoded clip is read into memory and its temp file deleted, so the only copy is the
        // one record() writes.
        File file = TestMedia.audio(File.createTempFile("take", ".aac"), seconds);
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    @Test
    public void recordPlayRerecordNextMergesIntoMp4() throws Exception {
        RecordAudioActivity activity = start();
        // The clock says 5 s but the content is 8 s of audio; the later 3 to 6 s check therefore
        // tells this take from the 4 s retake.
        File take = record(activity, 5, aac(8));
        // The recording kept the device awake until it stopped.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        TestMedia.registerMedia(take);
        activity.findViewById(R.id.ivPlayRecordAudio).performClick(); // play back
        activity.findViewById(R.id.txtRecordAudioTime).performClick(); // re-record
        // Re-record reuses the recorder's output path, so the retake overwrites the first take in
        // the same file.
        File retake = record(activity, 5, aac(4));
        assertEquals(take, retake);
        activity.findViewById(R.id.btn_record_audio_next).performClick();

        // The merge runs off the main thread, so the test polls for the started screen for up to
        // 60 s.
        TestMedia.waitFor("player started", () -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("audio", next.getStringExtra("media_type"));
        assertEquals(retake.getAbsolutePath(), next.getStringExtra("record_audioPath"));
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("photoPath"));
        assertEquals("1080:1350", next.getStringExtra("cropScale"));
        // The probe map holds "codecs" as video then audio codec joined by a comma, plus "width",
        // "height" and "duration".
        Map<String, String> mp4 = TestMedia.probe(new File(next.getStringExtra("final_out_put_path")));
        assertEquals("h264,aac", mp4.get("codecs"));
        assertEquals("1080", mp4.get("width"));
        assertEquals("1350", mp4.get("height"));
        double duration = Double.parseDouble(mp4.get("duration"));
        // The 4 s retake lands inside 3 to 6 s; had the 8 s first take been merged, this would
        // fail.
        assertTrue("length of the re-recorded take: " + duration, duration > 3 && duration < 6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedItemMergesItsSavedAudioIntoItsRow() throws Exception {
        // ImageCropActivity's bundle when a saved narration's photo is re-cropped
        File saved = TestMedia.audio(new File(Environment.getExternalStorageDirectory(), "YadaYada/saved.aac"), 3);
        RecordAudioActivity activity = start(new Intent(app, RecordAudioActivity.class)
                .putExtra("is_edited", true)
                .putExtra("photoPath", photo.getAbsolutePath())
                .putExtra("cropScale", "1080:1350")
                .putExtra("media_type", "audio")
                .putExtra("record_audioPath", saved.getAbsolutePath())
                .putExtra("image_crop_file", "crop.jpg")
                .putExtra("old_media_edited", "1")
                .putExtra("media_id", 7));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6)); // Next ignores taps within 5 s of boot
        activity.findViewById(R.id.btn_record_audio_next).performClick();

        TestMedia.waitFor("player started", () -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("is_edited", false));
        assertEquals(7, next.getIntExtra("media_id", 0));
        // The saved 3 s narration is used as is, with no new recording made on this screen.
        assertEquals(saved.getAbsolutePath(), next.getStringExtra("record_audioPath"));
        Map<String, String> mp4 = TestMedia.probe(new File(next.getStringExtra("final_out_put_path")));
        assertEquals("h264,aac", mp4.get("codecs"));
        // Duration within 0.5 s of 3 shows the saved clip, not a new take, was merged.
        assertEquals(3, Double.parseDouble(mp4.get("duration")), 0.5);
    }

    @Test
    public void unreadableRecordingFailsTranscodeWithToast() throws Exception {
        RecordAudioActivity activity = start();
        // These bytes are not audio, so the ffmpeg merge fails.
        record(activity, 5, "not audio".getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.btn_record_audio_next).performClick();

        TestMedia.waitFor("toast", () -> ShadowToast.getLatestToast() != null, 60000);
        // The failure toast points at this log under the app's external cache directory.
        File vkLog = new File(app.getExternalCacheDir(), ".YadayadaTemp/YadaYadaImageCropTemp/vk.log");
        assertEquals("Check: " + vkLog.getAbsolutePath() + " for more information.", ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(vkLog.toPath());
        // The last log line records the failed status.
        assertEquals("Transcoding Status: Failed", lines.get(lines.size() - 1));
        // A failed merge must not open the player.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The screen stays and takes touches again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void leavingWhileRecordingStopsTimerAndWakeLock() throws Exception {
        // Only the extras the screen needs to show the photo and record are passed here.
        ActivityController<RecordAudioActivity> controller = Robolectric.buildActivity(RecordAudioActivity.class,
                new Intent(app, RecordAudioActivity.class).putExtra("photoPath", photo.getAbsolutePath())
                        .putExtra("cropScale", "1080:1350").putExtra("media_type", "original")).setup();
        ImageView shown = controller.get().findViewById(R.id.img_record_audio_cropped_image);
        TestMedia.waitFor("photo shown", () -> shown.getDrawable() != null, 10000);
        controller.get().findViewById(R.id.ivPlayRecordAudio).performClick();
        // Recording holds a wake lock, so its release below can be checked.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Drives the activity through pause, stop and destroy while recording is still running.
        controller.pause().stop().destroy();
        // Nothing of the screen is left to run.
        for (int i = 0; i < 10; i++) {
            // A timer that kept reposting itself would leave tasks queued after these ten steps.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // An idle looper shows no callback of the destroyed screen is still scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
