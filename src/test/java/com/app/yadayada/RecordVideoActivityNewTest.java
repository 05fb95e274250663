package com.app.yadayada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yadayada.activities.PlayerActivity;
import com.app.yadayada.activities.RecordVideoActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The video bubble job: record with the (stand-in) camera, play, drag, flip, Next merges photo and
 * round video, then the watermark pass, and PlayerActivity gets the mp4.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityNewTest {

    private Application app;
    private File photo;
    private TestMedia.MediaStoreProvider gallery;
    private File stored;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Rows the screen inserts into the media store collect in gallery.rows, which is how
        // exports are counted.
        gallery = TestMedia.mediaStore();
        photo = TestMedia.jpeg(new File(Environment.getExternalStorageDirectory(),
                ".YadayadaTemp/YadaYadaImageCropTemp/cropped_1.jpg"), 1080, 1080);
    }

    @Test
    public void recordsFlippedBubbleDragsItAndMergesIntoPlayerVideo() throws Exception {
        RecordVideoActivityNew activity = start();
        // The coach marks come up over the screen: the drag hint, then the watermark hint.
        idleFor(2000);
        tapOverlayOk(activity);
        tapOverlayOk(activity);
        // Once both marks are dismissed, the layout is again the only child of the content view.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        // Flip to the back camera (the stand-in records it green).
        activity.findViewById(R.id.img_flip_camera).performClick();
        ViewGroup preview = activity.findViewById(R.id.wrap_view);
        // Flipping removes the preview at once. A new preview is added when the other camera
        // opens.
        assertEquals(0, preview.getChildCount());
        TestMedia.waitFor("camera preview back", () -> preview.getChildCount() == 1, 10000);
        // Drag the bubble right and down over the photo while the camera preview shows in it.
        View bubble = activity.findViewById(R.id.root_view);
        View image = activity.findViewById(R.id.img_record_video_cropped_image);
        float startX = bubble.getX();
        TestMedia.drag(bubble, 150, 120);
        idle();
        // The drag is 150 px; requiring more than 100 px leaves room for how the screen positions
        // the bubble.
        assertTrue(bubble.getX() > startX + 100);

        // Record 4 s.
        File clip = record(activity, 4, 1);
        // The clip length follows the 4 s the clock advanced, within 0.2 s.
        assertEquals(4.0, Double.parseDouble(TestMedia.probe(clip).get("duration")), 0.2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_video_next).getVisibility());

        // Play: the play button comes back when the clip has played to its end.
        View play = activity.findViewById(R.id.ivPlayRecordVideo);
        play.performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        // Idling 4.5 s outlasts the 4 s clip, so playback has reached its end.
        idleFor(4500);
        assertEquals(View.VISIBLE, play.getVisibility());

        Intent next = next(activity);
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("record_videoPath"));
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("photoPath"));
        // cropScale is passed on as given, even though the output is probed at 1080×1080.
        assertEquals("1200:1200", next.getStringExtra("cropScale"));
        assertFalse(next.getBooleanExtra("is_edited", true));

        File out = new File(next.getStringExtra("final_out_put_path"));
        Map<String, String> facts = TestMedia.probe(out);
        assertEquals("1080", facts.get("width"));
        assertEquals("1080", facts.get("height"));
        assertEquals("h264,aac", facts.get("codecs"));
        assertEquals(4.0, Double.parseDouble(facts.get("duration")), 0.3);
        // The watermark pass wrote the final file beside the merge's own output.
        assertEquals(2, out.getParentFile().list((d, n) -> n.endsWith(".mp4")).length);
        // The round clip sits where the bubble was dragged (same mapping to photo pixels as on screen).
        float perPx = 1080f / image.getWidth();
        int x = (int) ((bubble.getX() - image.getX() + bubble.getWidth() / 2f) * perPx);
        int y = (int) ((bubble.getY() - image.getY() + bubble.getHeight() / 2f) * perPx);
        int[] rgb = pixel(out, x, y);
        // Green means high G and low R and B, so the back camera's clip is the one that was
        // merged.
        assertTrue("green clip at " + x + "," + y + ": " + rgb[0] + "," + rgb[1] + "," + rgb[2],
                rgb[1] > 90 && rgb[0] < 80 && rgb[2] < 80);
    }

    @Test
    public void refusesRecordingUnderThreeSecondsAndReRecordReplacesClip() throws Exception {
        // The drag coach mark is marked as seen, so no overlay covers the buttons.
        app.getSharedPreferences("MyPref", 0).edit().putBoolean("videoDragCoachMark", true).commit();
        RecordVideoActivityNew activity = start();
        TextView label = activity.findViewById(R.id.txtVideoRecordTime);
        View stop = activity.findViewById(R.id.ivStopRecordVideo);

        // Stop after 2 s: refused with the alert; the camera goes on recording.
        activity.findViewById(R.id.ivRecRecordVideo).performClick();
        tick(activity, 2000, "0:02");
        stop.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please record a video that is at least 3 seconds long.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
        assertEquals(View.VISIBLE, stop.getVisibility());
        // A refused stop exports nothing.
        assertEquals(0, exports().size());
        // Two seconds more, and the stop is taken.
        tick(activity, 2000, "0:04");
        File first = stopAndExport(activity, 1);
        assertEquals(4.0, Double.parseDouble(TestMedia.probe(first).get("duration")), 0.2);
        assertEquals("Re-record", label.getText().toString());

        // Re-record resets the screen for a new take, and the new 6 s take replaces the clip.
        label.performClick();
        assertEquals("00:00", label.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_record_video_next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivRecRecordVideo).getVisibility());
        // Export rows accumulate, so the second take is export number 2.
        File second = record(activity, 6, 2);
        assertEquals(6.0, Double.parseDouble(TestMedia.probe(second).get("duration")), 0.2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_video_next).getVisibility());
    }

    @Test
    public void recroppedSavedItemMergesItsStoredClip() throws Exception {
        // ImageCropActivity's extras for a saved video item ("1"): the stored clip plays; Next merges it.
        RecordVideoActivityNew activity = start(edited("1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_video_next).getVisibility());
        // Next drops taps within 5 s of its last one (none yet: uptime 0), so the user waits.
        idleFor(5000);
        Intent next = next(activity);
        assertEquals(stored.getAbsolutePath(), next.getStringExtra("record_videoPath"));
        assertTrue(next.getBooleanExtra("is_edited", false));
        assertEquals(7, next.getIntExtra("media_id", 0));
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(new File(next.getStringExtra("final_out_put_path"))).get("duration")), 0.3);
    }

    @Test
    public void newVideoForSavedItemReplacesStoredClip() throws Exception {
        // EditMediaActivity's "new video" extras ("3"): the camera is up; the new take is merged.
        RecordVideoActivityNew activity = start(edited("3"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_record_video_next).getVisibility());
        File clip = record(activity, 4, 1);
        Intent next = next(activity);
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("record_videoPath"));
        assertTrue(next.getBooleanExtra("is_edited", false));
        assertEquals(7, next.getIntExtra("media_id", 0));
        assertEquals(4.0, Double.parseDouble(TestMedia.probe(new File(next.getStringExtra("final_out_put_path"))).get("duration")), 0.3);
    }

    /**
     * A saved item whose stored clip cannot be opened: play leaves the screen usable, and the
     * merge fails with a message on a screen that takes touches again.
     */
    @Test
    public void unopenableStoredClipLeavesScreenUsableAndFailedMergeTouchable() throws Exception {
        List<MediaPlayer> players = TestMedia.players();
        Intent intent = edited("1");
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.mp4");
        // Setting this path as the data source throws IOException, so the stored clip cannot be
        // opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getAbsolutePath()), new IOException("cannot open"));
        RecordVideoActivityNew activity = start(intent.putExtra("record_videoPath", gone.getAbsolutePath()));
        // From here the player acts as a device's: a released one throws.
        shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.findViewById(R.id.ivPlayRecordVideo).performClick();

        idleFor(5000);
        activity.findViewById(R.id.btn_record_video_next).performClick();
        // The window ignores touches while the merge runs.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        TestMedia.waitFor("toast", () -> ShadowToast.getLatestToast() != null, 60000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Check: "));
        // After the failure, the window takes touches again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The extras a saved video item's edit hands on ("1" re-crop, "3" new video). */
    private Intent edited(String how) throws Exception {
        app.getSharedPreferences("MyPref", 0).edit().putBoolean("videoDragCoachMark", true).commit();
        // The stored clip is 480×480 and 2 s long. The re-crop test expects 2 s in the merged
        // output.
        stored = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "stored.mp4"), 480, 480, 2);
        TestMedia.registerMedia(stored);
        return new Intent(app, RecordVideoActivityNew.class)
                .putExtra("photoPath", photo.getAbsolutePath())
                .putExtra("cropScale", "1200:1200")
                .putExtra("record_videoPath", stored.getAbsolutePath())
                .putExtra("media_type", "video")
                .putExtra("old_media_edited", how)
                .putExtra("is_edited", true)
                .putExtra("media_id", 7);
    }

    /** Taps Next and waits for the merge and watermark pass to start PlayerActivity. */
    private static Intent next(RecordVideoActivityNew activity) throws Exception {
        activity.findViewById(R.id.btn_record_video_next).performClick();
        // A longer timeout than the audio screen's, since the merge is followed by the watermark
        // pass.
        TestMedia.waitFor("PlayerActivity", () -> shadowOf(activity).peekNextStartedActivity() != null, 90000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video", next.getStringExtra("media_type"));
        assertTrue(activity.isFinishing());
        return next;
    }

    private RecordVideoActivityNew start() throws Exception {
        // The extras ImageCropActivity hands on with the record sheet.
        return start(new Intent(app, RecordVideoActivityNew.class)
                .putExtra("photoPath", photo.getAbsolutePath())
                .putExtra("cropScale", "1200:1200")
                .putExtra("media_type", "original")
                .putExtra("media_id", 0)
                .putExtra("cropScaleWidth", "1200")
                .putExtra("cropScaleHeight", "1200"));
    }

    private RecordVideoActivityNew start(Intent intent) throws Exception {
        RecordVideoActivityNew activity = Robolectric.buildActivity(RecordVideoActivityNew.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.img_record_video_cropped_image);
        TestMedia.waitFor("photo shown", () -> image.getDrawable() != null, 20000);
        return activity;
    }

    /** Taps record, lets seconds pass, taps stop, and returns the clip once the screen shows it. */
    private File record(RecordVideoActivityNew activity, int seconds, int exportNo) throws Exception {
        activity.findViewById(R.id.ivRecRecordVideo).performClick();
        // The expected label only works for 1–9 s. For example, 4 gives "0:04", but 10 would give
        // "0:010".
        tick(activity, seconds * 1000L, "0:0" + seconds);
        return stopAndExport(activity, exportNo);
    }

    private File stopAndExport(RecordVideoActivityNew activity, int exportNo) throws Exception {
        activity.findViewById(R.id.ivStopRecordVideo).performClick();
        // Waits until this take's export row exists. exportNo counts every export since setUp.
        TestMedia.waitFor("clip exported", () -> exports().size() == exportNo, 30000);
        // The DATA column holds the clip's file path.
        File clip = new File(exports().get(exportNo - 1).getAsString(MediaStore.Video.Media.DATA));
        TestMedia.registerMedia(clip);
        // The screen takes the clip up 3 s after the export.
        idleFor(3000);
        return clip;
    }

    /**
     * While recording, the label's timer re-posts itself at once, so the looper is stepped (never
     * idled) until the timer has shown the time.
     */
    private void tick(RecordVideoActivityNew activity, long ms, String shown) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        TextView label = activity.findViewById(R.id.txtVideoRecordTime);
        // Steps at most 50 tasks, then lets the assert report a label that never matched.
        for (int i = 0; i < 50 && !label.getText().toString().equals(shown); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(shown, label.getText().toString());
    }

    private List<ContentValues> exports() {
        return gallery.rows;
    }

    private static void tapOverlayOk(RecordVideoActivityNew activity) {
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The newest coach mark is the last child added to the content view.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        View ok = overlay.findViewById(R.id.button_ok);
        assertNotNull("coach mark shown", ok);
        ok.performClick();
    }

    /** The RGB of one pixel of the video's frame at 1 s, read with the build's ffmpeg. */
    private static int[] pixel(File video, int x, int y) throws Exception {
        // Seeks to 1 s, takes one frame, converts it to rgb24 and crops 1×1 at (x, y). The raw
        // output on stdout is exactly 3 bytes.
        Process p = new ProcessBuilder(TestMedia.ffmpeg(), "-v", "error", "-ss", "1", "-i", video.getAbsolutePath(),
                "-frames:v", "1", "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing stdin means ffmpeg never waits for input.
        p.getOutputStream().close();
        byte[] b = p.getInputStream().readAllBytes();
        assertEquals("pixel " + x + "," + y, 0, p.waitFor());
        assertEquals(3, b.length);
        // Java bytes are signed, so & 0xff gives 0–255 values.
        return new int[]{b[0] & 0xff, b[1] & 0xff, b[2] & 0xff};
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
