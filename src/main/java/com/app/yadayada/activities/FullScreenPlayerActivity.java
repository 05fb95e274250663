/*
 * Plays, full screen, the video whose path arrives in the final_out_put_path extra, starting
 * playback as soon as onCreate has loaded the layout's VideoView.
 */
package com.app.yadayada.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.app.yadayada.R;

/**
 * Plays a saved video (extra final_out_put_path) full screen.
 */
public class FullScreenPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);
        VideoView videoView = findViewById(R.id.video_full_screen);
        videoView.setVideoPath(getIntent().getStringExtra("final_out_put_path"));
        videoView.start();
    }
}
