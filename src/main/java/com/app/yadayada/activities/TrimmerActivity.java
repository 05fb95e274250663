/*
 * Trim step of the editing flow. onCreate loads the video from the intent into the trimmer view,
 * whose next button builds an ffmpeg command from the chosen start and end times.
 * TranscdingBackground runs the command and calls onResult on this activity, which then starts
 * VideoCropActivity with the trimmed file plus the photoPath, cropScale, media_id and is_edited
 * extras carried over from the incoming bundle. trimmedPath is the state shared between trimVideo
 * and onResult.
 */
package com.app.yadayada.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.app.yadayada.R;
import com.app.yadayada.databinding.ActivityVideoTrimBinding;
import com.app.yadayada.interfaces.FFMPEGResultRecieverInterface;
import com.app.yadayada.utils.TranscdingBackground;

import java.io.File;
import java.util.Locale;

/**
 * Lets the user keep a part of the chosen video, cuts it with ffmpeg and hands the cut to
 * VideoCropActivity together with the photo and crop size it came with.
 */
public class TrimmerActivity extends AppCompatActivity implements FFMPEGResultRecieverInterface {

    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION";

    private ActivityVideoTrimBinding binding;
    private Bundle extras;
    private String trimmedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_trim);
        // Missing extras become an empty bundle, so every lookup below falls back to its default
        // instead of dereferencing null.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final String videoPath = extras.getString(EXTRA_VIDEO_PATH);
        binding.trimmerView.setVideo(videoPath, extras.getInt(VIDEO_TOTAL_DURATION, 0));
        binding.trimmerView.setOnNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trimVideo(videoPath);
            }
        });
    }

    private void trimVideo(String videoPath) {
        int startMs = binding.trimmerView.getStartMs();
        int endMs = binding.trimmerView.getEndMs();
        // The timestamp gives each trim a new file in the external cache dir; -y lets ffmpeg
        // overwrite a file that already exists.
        trimmedPath = new File(getExternalCacheDir(), "trimmed_video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // -ss before -i seeks the input to the start, and -t takes a length, not an end time:
        // startMs 2500 and endMs 12500 give -ss 2.500 -t 10.000.
        String cmd = "ffmpeg -y -ss " + seconds(startMs) + " -i " + videoPath + " -t " + seconds(endMs - startMs)
                + " -c:v libx264 -preset ultrafast -strict -2 -c:a aac " + trimmedPath;
        new TranscdingBackground(this, cmd, this, false, trimmedPath).execute();
    }

    private static String seconds(int ms) {
        // Locale.US keeps a dot as the decimal mark whatever the device language; 1500 ms becomes
        // 1.500.
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    @Override
    public void onResult(boolean failed, boolean flag) {
        // On failure the user stays on this screen and can trim again.
        if (failed) {
            Toast.makeText(this, "Could not trim the video.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, VideoCropActivity.class);
        intent.putExtra("videoPath", trimmedPath);
        intent.putExtra("photoPath", extras.getString("photoPath"));
        intent.putExtra("cropScale", extras.getString("cropScale"));
        intent.putExtra("media_id", extras.getInt("media_id", 0));
        intent.putExtra("is_edited", extras.getBoolean("is_edited", false));
        startActivity(intent);
    }
}
