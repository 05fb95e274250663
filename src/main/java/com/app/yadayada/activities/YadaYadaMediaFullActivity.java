/*
 * Plays a video bundled as a raw resource with the screen locked to portrait, and a skip button
 * moves on to PricingActivity.
 */
package com.app.yadayada.activities;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.yadayada.R;

public class YadaYadaMediaFullActivity extends BaseActivity {

    private static String TAG = "YadaYadaMediaFullActivity";
    private VideoView mVideoView;
    private String path;
    private TextView mTxtSkip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yada_yada_media_full);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mVideoView = findViewById(R.id.videoYadaYada);
        mTxtSkip = findViewById(R.id.skip_button);
        // An android.resource URI addresses the raw video by package name and resource id.
        path = "android.resource://" + getPackageName() + "/" + R.raw.yadayada;

        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.start();
        mTxtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pricing screen with no extras.
                startActivity(PricingActivity.class, null, true);
            }
        });
    }




    @Override
    protected void onResume() {
        super.onResume();
        // The path is always set in onCreate, so each resume reloads the video and plays it again
        // from the start.
        if (!TextUtils.isEmpty(path)) {

            mVideoView.setVideoURI(Uri.parse(path));
            mVideoView.requestFocus();
            mVideoView.start();

        }
    }
}
