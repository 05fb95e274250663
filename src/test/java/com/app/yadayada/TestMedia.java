package com.app.yadayada;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test inputs and host facts: real images and clips made with the build's ffmpeg, what ffprobe
 * reads of a file, the media facts that Robolectric's MediaPlayer and MediaMetadataRetriever
 * shadows need (read from the real file), and waiting for work that runs off the main thread.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static String ffmpeg() {
        // This is null when the build does not set ffmpeg.path, and ProcessBuilder then fails
        // every helper that runs ffmpeg.
        return System.getProperty("ffmpeg.path");
    }

    /** A real JPEG of the given size, drawn in two colours so that a crop shows. */
    public static File jpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 60));
        // Only the centre half is blue. For 1080x1080 that is x and y from 270 to 809, with a red
        // border of 270 px.
        for (int x = width / 4; x < width * 3 / 4; x++) {
            for (int y = height / 4; y < height * 3 / 4; y++) {
                bitmap.setPixel(x, y, Color.rgb(40, 90, 200));
            }
        }
        // The file must name a parent folder; a bare name gives no parent here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A real mp4 clip (H.264 and AAC) of a test pattern. */
    public static File video(File file, int width, int height, double seconds) throws Exception {
        // -y overwrites an older file. -t caps the length, and -shortest ends at the shorter of
        // the two generated streams. yuv420p keeps the H.264 stream playable by common decoders.
        run(ffmpeg(), "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getAbsolutePath());
        return file;
    }

    /** A real AAC audio file (m4a or mp4 by its name) of a tone. */
    public static File audio(File file, double seconds) throws Exception {
        run(ffmpeg(), "-y", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-t",
                String.valueOf(seconds), "-c:a", "aac", file.getAbsolutePath());
        return file;
    }

    /**
     * What ffprobe reads of a file: "width", "height", "duration" (seconds) and "codecs"
     * (comma-separated codec names of its streams); an unreadable file fails the test.
     */
    public static Map<String, String> probe(File file) throws Exception {
        // ffprobe is expected in the same folder as ffmpeg.
        String probe = new File(new File(ffmpeg()).getParentFile(), "ffprobe").getAbsolutePath();
        String out = run(probe, "-v", "error", "-show_entries", "stream=codec_name,width,height:format=duration",
                "-of", "default=noprint_wrappers=1", file.getAbsolutePath());
        Map<String, String> facts = new java.util.HashMap<>();
        List<String> codecs = new ArrayList<>();
        // Each line reads like "codec_name=h264" or "width=640". "N/A" is skipped, so a stream
        // without a value does not hide a later stream's value.
        for (String line : out.split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length < 2 || kv[1].equals("N/A")) {
                continue;
            }
            if (kv[0].equals("codec_name")) {
                codecs.add(kv[1]);
            } else {
                // If several streams give a key, the first one listed wins.
                facts.putIfAbsent(kv[0], kv[1]);
            }
        }
        // Codec names stay in stream order, e.g. "h264,aac" for a clip made by video().
        facts.put("codecs", String.join(",", codecs));
        assertTrue("ffprobe reads no duration of " + file, facts.containsKey("duration"));
        return facts;
    }

    /**
     * Hands Robolectric's MediaPlayer and MediaMetadataRetriever the facts of a real file, as a
     * device's media framework would read them.
     */
    public static void registerMedia(File file) throws Exception {
        Map<String, String> facts = probe(file);
        // Seconds become rounded milliseconds; "4.000000" gives 4000 and "2.0235" gives 2024.
        int ms = (int) Math.round(Double.parseDouble(facts.get("duration")) * 1000);
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // A preparation delay of 0 lets prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Only files with a video stream get a size; an audio file gets its duration alone.
        if (facts.containsKey("width")) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts.get("width"));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts.get("height"));
        }
    }

    /**
     * The MediaPlayers the app creates from now on, in order. A device's player answers a seek
     * without a source with an error; the host's would report a finished seek of media it does not
     * know, so these report none.
     */
    public static List<MediaPlayer> players() {
        List<MediaPlayer> players = new ArrayList<>();
        // Each call replaces the listener, so only the list from the latest call receives new
        // players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setSeekDelay(-1);
        });
        return players;
    }

    /** Runs the main looper until the condition holds (work off the main thread posts back to it). */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The timeout is wall-clock time, since the awaited work runs on real threads. The looper
        // is idled on every round, so callbacks posted back to it run.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked once more after the deadline passes, before the test fails.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Drags a view by (dx, dy) from its centre, touching it in its own coordinates. */
    public static void drag(View view, float dx, float dy) {
        // Coordinates are relative to the view itself, because the events go straight to it and
        // not through its parents.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * The support FileProvider caches its path roots statically, per JVM; each test has new
     * folders, so the cache is cleared.
     */
    public static void resetFileProvider() throws Exception {
        // This is a private field of the support library, reached by name; a renamed field fails
        // with NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The device's media store as the app (target SDK 27, legacy storage) has it: inserted rows
     * (with _data) are kept, and a query answers every row with the columns asked for.
     */
    public static class MediaStoreProvider extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row is a copy, so the caller changing its values afterwards leaves the row as it
            // was.
            rows.add(new ContentValues(values));
            // Ids count from 1 in insertion order.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, arguments and sort are ignored. The projection must be given, since its
            // length sizes every row.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row lacks comes back null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers an empty media store for this test. */
    public static MediaStoreProvider mediaStore() {
        // Registered under MediaStore.AUTHORITY, so the app's queries of media store URIs reach
        // this provider.
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
    }

    /** Runs a program (such as ffmpeg()) to its end; a failure fails the test. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Input is closed, so a program that reads it sees its end instead of waiting.
        process.getOutputStream().close();
        // All output is read before waitFor, so a full pipe cannot stall the program. Errors are
        // merged in, so they appear in the failure message.
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(Arrays.toString(command) + " failed:\n" + out, process.waitFor() == 0);
        return out;
    }
}
