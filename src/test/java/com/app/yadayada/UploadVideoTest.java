/*
 * Drives the upload chain end to end under Robolectric with real media. TestMedia makes the inputs
 * with ffmpeg and registers their duration and size with the MediaPlayer and metadata shadows. The
 * output of each step is checked with ffprobe and with extracted frames. Each screen is built from
 * the intent the previous one started, picked up by next, which idles the main looper while work
 * off that thread runs. Every file a step produces must be registered before the next screen opens
 * it. The other tests start the select, bubble or crop screens directly to cover empty stores,
 * damaged input, unwritable output, cancellation and an unopenable clip.
 */
package com.app.yadayada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.app.yadayada.activities.MainActivity;
import com.app.yadayada.activities.PlayerActivity;
import com.app.yadayada.activities.RecordedVideoActivity;
import com.app.yadayada.activities.TrimmerActivity;
import com.app.yadayada.activities.VideoCropActivity;
import com.app.yadayada.videocrop.features.select.VideoSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Upload a video: pick it from the device's videos, trim, crop square, drag the bubble, merge
 * (and the watermark pass) into PlayerActivity; and the error paths of picking, cutting and cropping.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    /**
     * Robolectric's external storage root; the app's .YadayadaTemp folders are made under it, as
     * the later folder checks rely on.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Runs before every test, so the files each test writes are not resolved against roots cached
     * for an earlier test's folders.
     */
    @Before
    public void setUp() throws Exception {
        TestMedia.resetFileProvider();
    }

    /**
     * The single full pass. It picks the clip, trims it to 1 to 3 s, crops 640x360 to a 360
     * square, drags the bubble, then merges and watermarks into a 1080 square.
     */
    @Test
    public void uploadedVideoIsTrimmedCroppedAndMergedIntoPlayer() throws Exception {
        File photo = TestMedia.jpeg(new File(storage, "photo.jpg"), 1080, 1080);
        new File(storage, "DCIM").mkdirs();
        // Four seconds at 640x360, so both the trim and the square crop visibly change the clip.
        File clip = TestMedia.video(new File(storage, "DCIM/clip.mp4"), 640, 360, 4);
        TestMedia.registerMedia(clip);
        // The clip's length in ms, rounded from ffprobe's seconds; the grid must hand this same
        // number to the trimmer.
        int clipMs = addToMediaStore(clip);

        // As EditMediaActivity hands a saved item (id 7) to the upload screens for a new video.
        Bundle extras = new Bundle();
        extras.putString("photoPath", photo.getAbsolutePath());
        extras.putString("cropScale", "1080:1080");
        extras.putString("media_type", "video");
        // old_media_edited, is_edited and media_id are only read back at the player. is_edited and
        // media_id must survive every hop to be checked there.
        extras.putString("old_media_edited", "3");
        extras.putBoolean("is_edited", true);
        extras.putInt("media_id", 7);
        Activity select = Robolectric.buildActivity(VideoSelectActivity.class,
                new Intent().putExtras(extras)).setup().get();
        GridView grid = select.findViewById(R.id.video_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Passing the adapter's own view at position 0 is what a tap on the grid's only cell
        // delivers to its item listener.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent toTrim = next(select, TrimmerActivity.class);
        assertEquals(clip.getAbsolutePath(), toTrim.getStringExtra(TrimmerActivity.EXTRA_VIDEO_PATH));
        // The duration comes from the media store row, so it equals clipMs only if the grid passes
        // that column through.
        assertEquals(clipMs, toTrim.getIntExtra(TrimmerActivity.VIDEO_TOTAL_DURATION, 0));
        assertEquals(photo.getAbsolutePath(), toTrim.getStringExtra("photoPath"));

        // Keep 1 s to 3 s.
        Activity trimmer = Robolectric.buildActivity(TrimmerActivity.class, toTrim).setup().get();
        // The bars have no ids, so they are found by type in layout order. The checks below treat
        // index 0 as the start bar and index 1 as the end bar.
        List<View> bars = views(trimmer.findViewById(R.id.trimmer_view), SeekBar.class);
        // On the 4 s clip, 0.75 of the track is 3 s and 0.25 is 1 s, which gives the 2 s length
        // checked after the cut.
        touch((SeekBar) bars.get(1), 0.75f);
        touch((SeekBar) bars.get(0), 0.25f);
        // The first Button inside the trimmer view starts the cut.
        views(trimmer.findViewById(R.id.trimmer_view), Button.class).get(0).performClick();
        Intent toCrop = next(trimmer, VideoCropActivity.class);
        File trimmed = new File(toCrop.getStringExtra("videoPath"));
        Map<String, String> facts = TestMedia.probe(trimmed);
        // 0.2 s of slack, because the cut need not land exactly on 1 s and 3 s.
        assertEquals(2.0, Double.parseDouble(facts.get("duration")), 0.2);
        assertEquals("1080:1080", toCrop.getStringExtra("cropScale"));
        assertEquals(photo.getAbsolutePath(), toCrop.getStringExtra("photoPath"));

        // The trimmed file is new to the shadows and must be registered before the crop screen's
        // player opens it.
        TestMedia.registerMedia(trimmed);
        Activity crop = Robolectric.buildActivity(VideoCropActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.btn_crop_video_next).performClick();
        Intent toBubble = next(crop, RecordedVideoActivity.class);
        File cropped = new File(toBubble.getStringExtra("videoPath"));
        facts = TestMedia.probe(cropped);
        // Squaring on the 360-pixel short side gives 360 by 360; the crop step does not enlarge it
        // to the 1080:1080 cropScale.
        assertEquals("360", facts.get("width"));
        assertEquals("360", facts.get("height"));
        assertEquals(photo.getAbsolutePath(), toBubble.getStringExtra("photoPath"));

        TestMedia.registerMedia(cropped);
        RecordedVideoActivity bubble = Robolectric.buildActivity(RecordedVideoActivity.class, toBubble).setup().get();
        // The drag coach mark comes 2 s after the photo shows; the user closes it and the
        // watermark one after it.
        TestMedia.waitFor("coach mark", () -> {
            // Advancing the fake clock by 500 ms on each poll lets the 2 s delay pass, while
            // waitFor's real sleeps give the photo's off-thread load time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return bubble.findViewById(R.id.button_ok) != null;
        }, 20000);
        // The first OK closes the drag hint. The idle lets the watermark hint appear in its place,
        // so the second lookup finds a new button_ok. After both are closed, none is left.
        bubble.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        bubble.findViewById(R.id.button_ok).performClick();
        assertNull(bubble.findViewById(R.id.button_ok));

        // The bubble starts at the photo's top left corner; the user drags it in.
        View video = bubble.findViewById(R.id.videoView);
        View image = bubble.findViewById(R.id.img_record_video_cropped_image);
        TestMedia.drag(video, 100, 80);
        // Maps on-screen pixels to the 1080-pixel photo. For example, an image 540 pixels wide
        // gives a scale of 2, so a bubble centre 250 pixels into the image lands at 500 in the
        // photo.
        float scale = 1080f / image.getWidth();
        int bubbleX = Math.round((video.getX() - image.getX() + video.getWidth() / 2f) * scale);
        int bubbleY = Math.round((video.getY() - image.getY() + video.getHeight() / 2f) * scale);
        // Above 400 on both axes puts the centre inside the blue square that jpeg draws from 270
        // to 810, and well away from the red corner at 150,150.
        assertTrue(bubbleX > 400 && bubbleY > 400);
        // Next drops taps within 5 s of the clock's start (a device's clock counts from boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Next starts the merge, and its progress dialog is the latest dialog straight after the
        // click.
        bubble.findViewById(R.id.btn_record_video_next).performClick();
        // The merge's progress, then the watermark pass's own, which stays up while that pass runs.
        Dialog merge = ShadowDialog.getLatestDialog();
        // The latest dialog changing to another one means the watermark pass has opened its own
        // progress.
        TestMedia.waitFor("watermark pass", () -> ShadowDialog.getLatestDialog() != merge, 60000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // next waits up to 60 s for the pass to start PlayerActivity.
        Intent toPlayer = next(bubble, PlayerActivity.class);
        File merged = new File(toPlayer.getStringExtra("final_out_put_path"));
        facts = TestMedia.probe(merged);
        assertEquals("1080", facts.get("width"));
        assertEquals("1080", facts.get("height"));
        assertEquals(2.0, Double.parseDouble(facts.get("duration")), 0.3);
        // Exactly two streams in this order: one H.264 video stream, then one AAC audio stream.
        assertEquals("h264,aac", facts.get("codecs"));
        // The round clip sits where it was dragged to; the photo shows where it started.
        Bitmap frame = frame(merged);
        // Within 40 in summed RGB of the red border: the clip no longer covers the top left where
        // it began.
        assertTrue(distance(Color.rgb(200, 60, 60), frame.getPixel(150, 150)) < 40);
        // More than 60 away from the blue centre shows that the clip is drawn over the photo at
        // the dragged point.
        assertTrue(distance(Color.rgb(40, 90, 200), frame.getPixel(bubbleX, bubbleY)) > 60);
        // It is the watermark pass over the first merge.
        File[] firstPass = new File(storage, ".YadayadaTemp/YadaYadaUploadVideoTemp").listFiles();
        // Exactly one file is left in the upload temp folder, and it is not the final output, so
        // the player got the second pass's file.
        assertEquals(1, firstPass.length);
        assertNotEquals(firstPass[0], merged);
        assertEquals("video", toPlayer.getStringExtra("media_type"));
        assertEquals(photo.getAbsolutePath(), toPlayer.getStringExtra("photoPath"));
        // record_videoPath must be the cropped clip, not the trimmed or the picked one.
        assertEquals(cropped.getAbsolutePath(), toPlayer.getStringExtra("record_videoPath"));
        assertEquals(7, toPlayer.getIntExtra("media_id", 0));
        assertTrue(toPlayer.getBooleanExtra("is_edited", false));
    }

    /** A 720-wide portrait clip on a 1080-wide screen, scrolled down: the crop starts at that row of the clip. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void scrolledCropOfPortraitClipOnWideScreen() throws Exception {
        // Each row is brighter than the one above it.
        File clip = new File(storage, "tall.mp4");
        // geq sets each pixel's luma to its row divided by 5. Rows 0 to 1279 therefore run from 0
        // to about 255, so a row can be told apart by its brightness.
        TestMedia.run(TestMedia.ffmpeg(), "-y", "-f", "lavfi", "-i", "color=black:size=720x1280:rate=25:duration=2",
                "-vf", "geq=lum=Y/5:cb=128:cr=128", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.getAbsolutePath());
        TestMedia.registerMedia(clip);
        // Built directly with extras instead of through the select and trim screens.
        Activity crop = Robolectric.buildActivity(VideoCropActivity.class, new Intent()
                .putExtra("videoPath", clip.getAbsolutePath()).putExtra("cropScale", "1080:1080")).setup().get();
        // A device's VideoView takes the clip's size from its player and shows it 1080x1920; the
        // host's player reports no size, so the view is given it.
        VideoView preview = crop.findViewById(R.id.vv_video_crop);
        // Writes 720 and 1280 into the view's private size fields, so its measuring fits the view
        // to a 9:16 clip.
        for (String field : new String[]{"mVideoWidth", "mVideoHeight"}) {
            Field size = VideoView.class.getDeclaredField(field);
            size.setAccessible(true);
            size.setInt(preview, field.equals("mVideoWidth") ? 720 : 1280);
        }
        // The new size only takes effect after a layout pass, which the idle runs.
        preview.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView scroll = crop.findViewById(R.id.sv_crop_video_scrollView);
        // At w360dp and xxhdpi the screen is 1080 pixels wide, so the 720-wide clip shows 1.5
        // times larger, at 1080 by 1920.
        scroll.scrollTo(0, 420);
        // Confirms the content is tall enough to scroll by 420; a shorter layout would clamp the
        // scroll and void the row check.
        assertEquals(420, scroll.getScrollY());
        // as a device's next frame does after a scroll (the host draws no frame)
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());

        crop.findViewById(R.id.btn_crop_video_next).performClick();
        File cropped = new File(next(crop, RecordedVideoActivity.class).getStringExtra("videoPath"));
        Map<String, String> facts = TestMedia.probe(cropped);
        // The square's side is the clip's full 720-pixel width.
        assertEquals("720", facts.get("width"));
        assertEquals("720", facts.get("height"));
        // The square's top row is the clip's row 420 / 1.5 = 280.
        assertTrue(distance(frame(clip).getPixel(360, 280), frame(cropped).getPixel(360, 0)) < 15);
    }

    /**
     * The bubble screen with a clip that cannot be opened: it stays usable, and the merge fails
     * with a message on a screen that takes touches again.
     */
    @Test
    public void unopenableClipLeavesBubbleScreenUsableAndFailedMergeTouchable() throws Exception {
        File photo = TestMedia.jpeg(new File(storage, "photo.jpg"), 1080, 1080);
        File clip = new File(storage, "gone.mp4");
        // Any MediaPlayer given this path throws this IOException on setDataSource; the file
        // itself is never created.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getAbsolutePath()), new IOException("cannot open"));
        // Must be called before the bubble screen is built, so that its player is captured as
        // players.get(0).
        List<MediaPlayer> players = TestMedia.players();
        ActivityController<RecordedVideoActivity> controller = bubble(photo, clip);
        RecordedVideoActivity bubble = controller.get();
        // From here the player acts as a device's: a released one throws.
        shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The pause, resume and play tap must reach the failed player without an exception
        // escaping under EMULATE.
        controller.pause().resume();
        bubble.findViewById(R.id.ivPlayRecordVideo).performClick();

        // Five seconds on the fake clock, so Next accepts the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bubble.findViewById(R.id.btn_record_video_next).performClick();
        // While the merge runs, the window ignores touches. After the failure toast, the flag must
        // be cleared again.
        assertTrue((bubble.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        TestMedia.waitFor("toast", () -> ShadowToast.getLatestToast() != null, 60000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Check: "));
        assertEquals(0, bubble.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A failed merge starts no screen.
        assertNull(shadowOf(bubble).getNextStartedActivity());
    }

    /** Cancel during a merge goes home; a later crop still runs. */
    @Test
    public void cancelledMergeLeavesLaterCropsWorking() throws Exception {
        File photo = TestMedia.jpeg(new File(storage, "photo.jpg"), 1080, 1080);
        File clip = TestMedia.video(new File(storage, "clip.mp4"), 320, 240, 4);
        TestMedia.registerMedia(clip);
        RecordedVideoActivity bubble = bubble(photo, clip).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bubble.findViewById(R.id.btn_record_video_next).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The progress dialog's negative button sends the user to MainActivity.
        next(bubble, MainActivity.class);
        // The stopped run reports its end.
        TestMedia.waitFor("merge stopped", () -> ShadowToast.getLatestToast() != null, 60000);

        // A second ffmpeg run must still work after the first was stopped.
        Activity crop = Robolectric.buildActivity(VideoCropActivity.class, new Intent()
                .putExtra("videoPath", clip.getAbsolutePath()).putExtra("cropScale", "1080:1080")).setup().get();
        crop.findViewById(R.id.btn_crop_video_next).performClick();
        // The 320x240 clip, squared on its short side, is 240 wide.
        assertEquals("240", TestMedia.probe(new File(next(crop, RecordedVideoActivity.class)
                .getStringExtra("videoPath"))).get("width"));
    }

    /**
     * First with no media store provider registered, then with an empty one; both must give an
     * empty grid rather than fail.
     */
    @Test
    public void emptyOrAbsentMediaStoreShowsEmptyGrid() {
        GridView grid = Robolectric.buildActivity(VideoSelectActivity.class).setup().get()
                .findViewById(R.id.video_gridview);
        assertEquals(0, grid.getAdapter().getCount());
        // Registers the provider for the rest of this test.
        TestMedia.mediaStore();
        grid = Robolectric.buildActivity(VideoSelectActivity.class).setup().get().findViewById(R.id.video_gridview);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void failedCutOrCropStartsNothing() throws Exception {
        // The media store lists a damaged file: ffmpeg cannot cut it.
        File damaged = new File(storage, "damaged.mp4");
        try (FileWriter out = new FileWriter(damaged)) {
            out.write("not a video");
        }
        // The 4000 ms duration is only the listed value; ffmpeg cannot read the content.
        TestMedia.mediaStore().rows.add(video(damaged.getAbsolutePath(), 4000));
        Activity select = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        GridView grid = select.findViewById(R.id.video_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity trimmer = Robolectric.buildActivity(TrimmerActivity.class, next(select, TrimmerActivity.class)).setup().get();
        views(trimmer.findViewById(R.id.trimmer_view), Button.class).get(0).performClick();
        TestMedia.waitFor("toast", () -> ShadowToast.getLatestToast() != null, 30000);
        assertEquals("Could not trim the video.", ShadowToast.getTextOfLatestToast());
        // On a failed cut, the trimmer starts no screen.
        assertNull(shadowOf(trimmer).getNextStartedActivity());

        // The crop cannot be written: a file stands where its folder goes.
        File clip = TestMedia.video(new File(storage, "clip.mp4"), 320, 240, 1);
        TestMedia.registerMedia(clip);
        // createNewFile returning true also shows that no folder of that name was left by the
        // steps above.
        assertTrue(new File(storage, ".YadayadaTemp").createNewFile());
        Intent intent = new Intent().putExtra("videoPath", clip.getAbsolutePath()).putExtra("cropScale", "1080:1080");
        Activity crop = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        crop.findViewById(R.id.btn_crop_video_next).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the crop run. After it, nothing must have
        // been started and the screen must still be open.
        TestMedia.waitFor("crop run", () -> !progress.isShowing(), 30000);
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertFalse(crop.isFinishing());
    }

    /** The bubble screen for a square photo and a clip, its drag hint already seen; once the photo shows. */
    private static ActivityController<RecordedVideoActivity> bubble(File photo, File clip) throws Exception {
        // Marks the drag hint as seen in MyPref, so no coach mark covers the screen; commit writes
        // it before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putBoolean("videoDragCoachMark", true).commit();
        ActivityController<RecordedVideoActivity> controller = Robolectric.buildActivity(RecordedVideoActivity.class,
                new Intent().putExtra("photoPath", photo.getAbsolutePath()).putExtra("videoPath", clip.getAbsolutePath())
                        .putExtra("cropScale", "1080:1080")).setup();
        ImageView image = controller.get().findViewById(R.id.img_record_video_cropped_image);
        // The photo loads off the main thread; waitFor idles until the image view has a drawable.
        TestMedia.waitFor("photo shown", () -> image.getDrawable() != null, 20000);
        return controller;
    }

    /**
     * Rounds ffprobe's seconds to ms the same way registerMedia does, so the row and the shadows
     * agree. Returns the value for the trimmer intent check.
     */
    private static int addToMediaStore(File video) throws Exception {
        int ms = (int) Math.round(Double.parseDouble(TestMedia.probe(video).get("duration")) * 1000);
        TestMedia.mediaStore().rows.add(video(video.getAbsolutePath(), ms));
        return ms;
    }

    /**
     * Columns left unset here come back null from the test media store's query.
     */
    private static ContentValues video(String path, int durationMs) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        return row;
    }

    /**
     * Waits up to 60 s for any started activity. peek leaves the intent queued, so the get call
     * afterwards takes the same one off the queue before its target is checked.
     */
    private static Intent next(Activity from, Class<?> expected) throws InterruptedException {
        TestMedia.waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null, 60000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Saves the frame at 1 s as frame.png beside the video and decodes it; each call overwrites
     * that file. Reading the output to its end keeps ffmpeg from blocking on a full pipe before
     * waitFor returns.
     */
    private static Bitmap frame(File video) throws Exception {
        File png = new File(video.getParentFile(), "frame.png");
        Process process = new ProcessBuilder(TestMedia.ffmpeg(), "-y", "-ss", "1", "-i", video.getAbsolutePath(),
                "-frames:v", "1", png.getAbsolutePath()).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    /**
     * Sum of the absolute RGB differences, ignoring alpha, from 0 to 765. For example, red
     * (200,60,60) against blue (40,90,200) gives 160+30+140=330.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /**
     * Depth-first in child order. A view that matches is not searched inside, so views of the same
     * type nested under it are not returned.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A finger put down on the bar at fraction of its track and lifted. */
    private static void touch(SeekBar bar, float fraction) {
        // The fraction's point along the track between the paddings. For example, 0.25 of a
        // 400-pixel bar with 20 pixels of padding on each side is 20+0.25*360=110.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, with no move between, acts as a tap at that point on the
        // track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

}
