/*
 * Queries the media store once in onCreate for each external video's file path and duration,
 * newest added first. The results go into two parallel lists that the grid adapter reads by
 * position. A tap builds an intent to TrimmerActivity that carries every extra this screen was
 * started with, plus the chosen path and its duration in milliseconds, so the caller's context
 * passes through unchanged.
 */
package com.app.yadayada.videocrop.features.select;

import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yadayada.R;
import com.app.yadayada.activities.TrimmerActivity;
import com.app.yadayada.databinding.ActivityVideoSelectBinding;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid of the device's videos, newest first; a tap hands the video and the incoming extras to
 * TrimmerActivity.
 */
public class VideoSelectActivity extends AppCompatActivity {

    /**
     * Parallel to videoDurations: index i in both lists describes the same video, and grid
     * positions index them directly.
     */
    private final List<String> videoPaths = new ArrayList<>();
    private final List<Integer> videoDurations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityVideoSelectBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_video_select);
        binding.mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The lists are filled before the adapter is set, so the grid's first count already
        // includes every row. The query runs on the main thread.
        loadVideos();
        binding.videoGridview.setAdapter(new VideoAdapter());
        binding.videoGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideoSelectActivity.this, TrimmerActivity.class);
                if (getIntent().getExtras() != null) {
                    // The incoming extras are copied first, so the path and duration put below
                    // overwrite any keys of the same name.
                    intent.putExtras(getIntent().getExtras());
                }
                intent.putExtra(TrimmerActivity.EXTRA_VIDEO_PATH, videoPaths.get(position));
                intent.putExtra(TrimmerActivity.VIDEO_TOTAL_DURATION, videoDurations.get(position).intValue());
                startActivity(intent);
            }
        });
    }

    private void loadVideos() {
        // The column order here fixes the cursor indexes read below: 0 is the file path and 1 is
        // the duration.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // No media store (or no answer from it) leaves the grid empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            videoPaths.add(cursor.getString(0));
            videoDurations.add(cursor.getInt(1));
        }
        // Closed only after every row has been copied into the lists, which the adapter then reads
        // without the cursor.
        cursor.close();
    }

    private class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return videoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused. Glide replaces any earlier load into the same ImageView,
            // so a scrolled cell does not keep a stale thumbnail.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_video_select, parent, false);
            ImageView thumb = view.findViewById(R.id.iv_video_thumb);
            TextView duration = view.findViewById(R.id.tv_video_duration);
            Glide.with(VideoSelectActivity.this).load(Uri.fromFile(new File(videoPaths.get(position)))).into(thumb);
            // Durations are in milliseconds, and integer division drops the remainder: 125900 ms
            // gives 125 s, which is shown as 2:05.
            int seconds = videoDurations.get(position) / 1000;
            duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            return view;
        }
    }
}
