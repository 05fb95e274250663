package com.app.yadayada.videocrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * Preview of a video with two bars for the start and end of the part to keep (in ms), and a
 * Next button whose click the activity handles.
 */
public class VideoTrimmerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private final VideoView videoView;
    private final TextView txtRange;
    private final SeekBar seekStart, seekEnd;
    private final Button btnNext;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        txtRange = new TextView(context);
        addView(txtRange);
        seekStart = new SeekBar(context);
        addView(seekStart);
        seekEnd = new SeekBar(context);
        addView(seekEnd);
        btnNext = new Button(context);
        btnNext.setText("Next");
        addView(btnNext);
        seekStart.setOnSeekBarChangeListener(this);
        seekEnd.setOnSeekBarChangeListener(this);
    }

    /** Shows the video and selects all of it; durationMs is the video's length. */
    public void setVideo(String path, int durationMs) {
        seekStart.setMax(durationMs);
        seekEnd.setMax(durationMs);
        seekStart.setProgress(0);
        seekEnd.setProgress(durationMs);
        showRange();
        videoView.setVideoPath(path);
        videoView.start();
    }

    public int getStartMs() {
        return seekStart.getProgress();
    }

    public int getEndMs() {
        return seekEnd.getProgress();
    }

    public void setOnNextClickListener(OnClickListener listener) {
        btnNext.setOnClickListener(listener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start never passes the end: moving one bar past the other pushes it along.
        if (seekBar == seekStart && progress > seekEnd.getProgress()) {
            seekEnd.setProgress(progress);
        } else if (seekBar == seekEnd && progress < seekStart.getProgress()) {
            seekStart.setProgress(progress);
        }
        videoView.seekTo(progress);
        showRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showRange() {
        txtRange.setText(String.format(Locale.US, "%.1f s - %.1f s", getStartMs() / 1000f, getEndMs() / 1000f));
    }
}
