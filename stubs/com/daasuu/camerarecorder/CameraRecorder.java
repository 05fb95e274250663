// Plain stand-in for CameraRecorder (library not served; no camera here): start notes the time;
// stop writes a plain clip of that length (video size, one solid colour per lens, silent audio
// track) at the path with the ffmpeg program named by the system property ffmpeg.path, on its own
// "camera" thread, then reports onRecordComplete; release reports onCameraThreadFinish.
// Callbacks run on the main thread.
package com.daasuu.camerarecorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraRecorder {
    private final CameraRecordListener listener;
    private final int videoWidth;
    private final int videoHeight;
    private final LensFacing lensFacing;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService cameraThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "CameraRecorder");
        thread.setDaemon(true);
        return thread;
    });
    private String filePath;
    private long startTime;

    CameraRecorder(CameraRecordListener listener, int videoWidth, int videoHeight, LensFacing lensFacing) {
        this.listener = listener;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.lensFacing = lensFacing;
    }

    public void start(String filePath) {
        this.filePath = filePath;
        startTime = SystemClock.uptimeMillis();
        mainHandler.post(listener::onRecordStart);
    }

    /** Ends a recording, if one runs. */
    public void stop() {
        if (filePath == null) {
            return;
        }
        final String path = filePath;
        final long lengthMs = SystemClock.uptimeMillis() - startTime;
        filePath = null;
        cameraThread.execute(() -> {
            try {
                writeClip(path, lengthMs);
                mainHandler.post(listener::onRecordComplete);
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError(e));
            }
        });
    }

    public void release() {
        // No camera to close: release only reports the thread's end, after any clip still being
        // written.
        cameraThread.execute(() -> mainHandler.post(listener::onCameraThreadFinish));
        cameraThread.shutdown();
    }

    /** No camera to focus. */
    public void changeManualFocusPoint(float x, float y, int width, int height) {
    }

    private void writeClip(String path, long lengthMs) throws IOException, InterruptedException {
        String ffmpeg = System.getProperty("ffmpeg.path");
        if (ffmpeg == null || ffmpeg.isEmpty()) {
            throw new IllegalStateException("System property ffmpeg.path (absolute path of the ffmpeg program) is not set");
        }
        String colour = lensFacing == LensFacing.BACK ? "green" : "blue";
        Process process = new ProcessBuilder(ffmpeg, "-y",
                "-f", "lavfi", "-i", "color=c=" + colour + ":s=" + videoWidth + "x" + videoHeight + ":r=30",
                "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                "-t", String.format(Locale.US, "%.3f", lengthMs / 1000.0),
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", path)
                .redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg could not write " + path + ":\n" + output);
        }
    }
}
