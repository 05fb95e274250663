/*
 * Shows a video in a square preview and lets the user scroll it to choose a square region, then
 * crops that region with an ffmpeg command run in the background. getIntentData reads the video's
 * size and rotation, decides between portrait and landscape, and shows either the vertical
 * ScrollView with videoPlayer or the HorizontalScrollView with hVideoPlayer. From then on
 * isVideoLand routes every playback call to the matching player. The visible scroll view's
 * listener keeps scrollX and scrollY current, cropVideo turns them into crop offsets when Next is
 * pressed, and onResult opens RecordedVideoActivity with the cropped file once the task reports
 * success.
 */
package com.app.yadayada.activities;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.app.yadayada.R;
import com.app.yadayada.interfaces.FFMPEGResultRecieverInterface;
import com.app.yadayada.utils.TranscdingBackground;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoCropActivity extends BaseActivity implements View.OnClickListener, FFMPEGResultRecieverInterface {

    private static final String TAG = "VideoCropActivity";
    private Uri uri;
    private VideoView videoPlayer, hVideoPlayer;
    private ProgressDialog progressDialog;
    /**
     * cropScale is read from the intent and only passed on unchanged to the next activity.
     */
    private String videoPath, cropScale;
    private String photoPath;
    /**
     * Media id from the intent, 0 when absent, forwarded unchanged in onResult.
     */
    private int mStrMediaID;
    private MediaController mediaController;
    private ImageView ivPlay, ivCropFocus;
    private Button btnNext;
    private ScrollView scrollView;
    private HorizontalScrollView hScrollView;
    /**
     * Raw rotation metadata string; stays null below API 17 or when the file carries no rotation
     * tag.
     */
    private String rotation;
    /**
     * isVideoLand true means hVideoPlayer inside hScrollView is the active preview, false means
     * videoPlayer inside scrollView.
     */
    private boolean isVideoLand, is_edited;
    /**
     * Set by cropVideo before the background task starts and read later in onResult to hand the
     * output file on.
     */
    private String cropVideoPath;
    private String waterImagePath;
    /**
     * Holds this activity so the crop task can call back into onResult.
     */
    private FFMPEGResultRecieverInterface resultRecieverInterface;
    private FrameLayout frameVideoPlayer;
    /**
     * Last scroll offsets of the visible scroll view in screen pixels, 0 until the user scrolls.
     */
    private int scrollX, scrollY;
    private int screenWidth, screenHeight;

    private int choice = 0;
    /**
     * Display-oriented dimensions, already swapped for 90 and 270 rotations, and 0 until
     * getIntentData parses them.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    /**
     * Mirrors the play button icon: true while the pause icon is shown.
     */
    private boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        findviewbyToolbar(getResources().getString(R.string.title_crop_video));
        initView();
    }

    private void initView() {
        videoPlayer = findViewById(R.id.vv_video_crop);
        hVideoPlayer = findViewById(R.id.hvv_video_crop);
        frameVideoPlayer = findViewById(R.id.frame_video);
        ivPlay = findViewById(R.id.img_video_crop_play);
        btnNext = findViewById(R.id.btn_crop_video_next);
        scrollView = findViewById(R.id.sv_crop_video_scrollView);
        hScrollView = findViewById(R.id.hsv_crop_video_scrollView);
        ivCropFocus = findViewById(R.id.img_crop_focus_view);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCanceledOnTouchOutside(false);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoPlayer);
        mediaController.setAnchorView(hVideoPlayer);
        // cropVideo passes this reference to the background task as its result receiver.
        resultRecieverInterface = this;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // screenWidth is both the preview's side length and the basis of the screen-to-video scale
        // in cropVideo.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Square preview area: height matches the screen width
        frameVideoPlayer.getLayoutParams().height = screenWidth;
        frameVideoPlayer.requestLayout();

        // Must run after the views are found, because it sets their layout params and paths, and
        // before the listener choice below, which reads the isVideoLand value it sets.
        getIntentData();

        clickListeners();

        if (isVideoLand) {

            // Only the visible scroll view gets a listener, so the offsets always come from the
            // one the user can move.
            hScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    scrollX = hScrollView.getScrollX();
                    scrollY = hScrollView.getScrollY();
                    Log.i("SD:", "X:" + scrollX);
                    Log.i("SD:", "Y:" + scrollY);
                }
            });

        } else {

            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    scrollX = scrollView.getScrollX();
                    scrollY = scrollView.getScrollY();
                    Log.i("SD:", "X:" + scrollX);
                    Log.i("SD:", "Y:" + scrollY);
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Each return to the foreground reloads the path and starts playback, and the pause icon
        // is set so the button and isPlaying agree.
        if (!TextUtils.isEmpty(videoPath)) {
            if (isVideoLand && hVideoPlayer != null && !TextUtils.isEmpty(videoPath)) {
                hVideoPlayer.setVideoPath(videoPath);
                hVideoPlayer.requestFocus();
                hVideoPlayer.start();
                isPlaying = true;
                ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));

            } else if (videoPlayer != null && !TextUtils.isEmpty(videoPath)) {
                videoPlayer.setVideoPath(videoPath);

                videoPlayer.requestFocus();
                videoPlayer.start();
                isPlaying = true;
                ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Pauses only the active player; isPlaying is left alone because onResume sets it to true
        // again when it restarts playback.
        if (isVideoLand) {
            if (hVideoPlayer.isPlaying())
                hVideoPlayer.pause();
        } else {
            if (videoPlayer.isPlaying())
                videoPlayer.pause();
        }
    }

    private void clickListeners() {
        ivPlay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Without extras, or with an empty videoPath, nothing is loaded and isVideoLand stays false.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            videoPath = bundle.getString("videoPath");
            photoPath = bundle.getString("photoPath");
            mStrMediaID = bundle.getInt("media_id", 0);
            cropScale = bundle.getString("cropScale");
            is_edited = bundle.getBoolean("is_edited", false);
            if (!TextUtils.isEmpty(videoPath)) {
                File file = new File(videoPath);

                uri = Uri.fromFile(file);

                Log.e("tg", " path1 = " + videoPath + " uri1 = " + uri);
                Log.e(VideoCropActivity.class.getSimpleName(), "" + mStrMediaID);

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // A plain file path is given to the retriever here, not the Uri built above.
                retriever.setDataSource(videoPath);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rotation = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    Log.d(TAG, "Rotation: " + rotation);
                }

                String height = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                Log.d("SD:22/08", "height: " + height + " :: width :: " + width);
                // The retriever is released right away because only the width and height strings
                // are needed afterwards.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Requires the file to report width and height metadata; a missing value makes
                // parseInt throw.
                videoHeight = Integer.parseInt(height);
                videoWidth = Integer.parseInt(width);

                // Rotated videos report their dimensions swapped; a video without rotation
                // metadata has a null rotation
                if ("270".equalsIgnoreCase(rotation) || "90".equalsIgnoreCase(rotation)) {

                    // For example, a 1920x1080 stream tagged 90 becomes videoWidth 1080 and
                    // videoHeight 1920 and takes the portrait branch below.
                    int t = videoHeight;
                    videoHeight = videoWidth;
                    videoWidth = t;
                }

                // Equal sides count as portrait. The player fills the width and wraps its height,
                // so taller content scrolls vertically inside scrollView.
                if (videoHeight >= videoWidth) {
                    isVideoLand = false;
                    Log.d("SD:22/08", "Video Port");
                    videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    hVideoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    hVideoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    scrollView.setVisibility(View.VISIBLE);
                    hScrollView.setVisibility(View.GONE);

                    videoPlayer.setVideoPath(videoPath);
                    // Moving to 1 ms positions the view at the start without starting playback;
                    // onResume starts it later.
                    videoPlayer.seekTo(1);
                    videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                        }
                    });
                    videoPlayer.requestFocus();
                } else {
                    if (videoHeight < videoWidth) {
                        isVideoLand = true;
                        if ("90".equalsIgnoreCase(rotation)) {

                            Log.d("SD:22/08", "Video Port2");
                            videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                            hVideoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            hVideoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                            scrollView.setVisibility(View.VISIBLE);
                            hScrollView.setVisibility(View.GONE);

                            videoPlayer.setVideoPath(videoPath);
                            videoPlayer.seekTo(1);
                            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                }
                            });
                            videoPlayer.requestFocus();
                        } else {
                            // Landscape case: the player fills the frame's height and wraps its
                            // width, so wider content scrolls horizontally inside hScrollView.
                            Log.d("SD:22/08", "Video Land");
                            videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                            hVideoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            hVideoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                            hScrollView.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);

                            hVideoPlayer.setVideoPath(videoPath);
                            hVideoPlayer.seekTo(1);
                            hVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                }
                            });
                            hVideoPlayer.requestFocus();
                        }
                    } else {
                        isVideoLand = true;
                        videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                        hVideoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        hVideoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                        hScrollView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);

                        hVideoPlayer.setVideoPath(videoPath);
                        hVideoPlayer.seekTo(1);
                        hVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                            }
                        });
                        hVideoPlayer.requestFocus();
                    }
                }

                // Both players get a completion listener, so the icon returns to play when
                // playback ends, whichever player is active.
                videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPlaying = false;
                        ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    }
                });

                hVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPlaying = false;
                        ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    }
                });
            }
        }
    }

    /**
     * Writes the bundled logo bitmap as watermark.png at the external storage root, overwriting
     * any earlier copy. The path is returned even when writing failed; only a log line marks a
     * missing file.
     */
    String getWaterMarkImage() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.share_screen_logo);

        File sdCard = Environment.getExternalStorageDirectory();
        File file = new File(sdCard, "watermark.png");

        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        String imagePath = sdCard.getAbsolutePath().toString() + "/watermark.png";

        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + imagePath);

        File imgFile = new File(imagePath);

        if (!imgFile.exists()) {
            Log.e("file", "no image file at location :" + imagePath);
        }

        return imagePath;

    }

    /**
     * cropWidth and cropHeight are in video pixels. The method builds the output path and the
     * command and starts the task, and the outcome arrives later through onResult.
     */
    private void cropVideo(String videoURL, int cropWidth, int cropHeight) {

        // The timestamp only has minute precision, so crops made within the same minute share a
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());

        File sd = Environment.getExternalStorageDirectory();
        String name = "cropped_video_" + timeStamp;

        // mkdirs creates the hidden temp folders under external storage and does nothing if they
        // already exist.
        File dest = new File(sd, ".YadayadaTemp/YadaYadaCropVideoTemp/");
        dest.mkdirs();

        dest = new File(dest, name + ".mp4");

        Log.d("VideoCropActivity", "startTrim: dest: " + dest.getAbsolutePath());
        try {
            dest.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After createNewFile and this delete, no file is left at dest, so an earlier output with
        // the same minute-stamped name is gone before ffmpeg writes.
        if (dest.exists()) {
            dest.delete();
        }

        cropVideoPath = dest.getAbsolutePath();

        String mCropCmd = "";

        double mScale;

        Log.i("SD:", "scrollWidth:-" + cropWidth + "scrollHeight:-" + cropHeight);
        Log.i("SD:", "cropWidth:-" + scrollX + "cropWidth:-" + scrollY);

        // Scroll offsets are screen pixels: the preview shows the video's width (portrait) or
        // height (landscape) across the screen's width, so they are divided by that scale to give
        // video pixels
        if (videoHeight > videoWidth) {
            Log.i("Video_Orien", "Port");
            if (screenWidth != videoWidth) {
                // Example: a 1080-wide portrait video on a 720-pixel screen gives mScale 720/1080
                // ≈ 0.667, so a vertical offset of 300 screen pixels becomes 450 video pixels.
                mScale = screenWidth / (double) videoWidth;
                // The crop filter takes width:height:x:y. The y offset is the frame's scroll minus
                // the player's scroll plus scrollY, and "-c:a copy" keeps the audio stream as it
                // is.
                mCropCmd = "ffmpeg -i " + videoURL + " -filter:v crop=" + cropWidth

                        + ":" + cropHeight + ":" + scrollX + ":" + ((frameVideoPlayer.getScrollY() - videoPlayer.getScrollY()) + scrollY) / mScale + " -threads 5 -preset ultrafast -strict -2 -c:a copy " + cropVideoPath;
            } else {
                // When the screen width equals the video width the scale is 1, so the offset is
                // used unscaled.
                mCropCmd = "ffmpeg -i " + videoURL + " -filter:v crop=" + cropWidth
                        + ":" + cropHeight + ":" + scrollX + ":" + ((frameVideoPlayer.getScrollY() - videoPlayer.getScrollY()) + scrollY) + " -threads 5 -preset ultrafast -strict -2 -c:a copy " + cropVideoPath;
            }
        } else {
            Log.i("Video_Orien", "Land");
            if (screenWidth != videoHeight) {
                // Example: a video 1080 pixels high on a 720-pixel screen gives mScale ≈ 0.667, so
                // scrollX 200 becomes an x offset of 300 video pixels.
                mScale = screenWidth / (double) videoHeight;
                mCropCmd = "ffmpeg -i " + videoURL + " -filter:v crop=" + cropWidth
                        + ":" + cropHeight + ":" + ((frameVideoPlayer.getScrollX() - hVideoPlayer.getScrollX()) + scrollX) / mScale + ":" + scrollY + " -threads 5 -preset ultrafast -strict -2 -c:a copy " + cropVideoPath;
            } else {
                mCropCmd = "ffmpeg -i " + videoURL + " -filter:v crop=" + cropWidth
                        + ":" + cropHeight + ":" + ((frameVideoPlayer.getScrollX() - hVideoPlayer.getScrollX()) + scrollX) + ":" + scrollY + " -threads 5 -preset ultrafast -strict -2 -c:a copy " + cropVideoPath;
            }
        }

        // The task receives the command, this activity as result receiver, and the output path.
        TranscdingBackground cropTask = new TranscdingBackground(VideoCropActivity.this, mCropCmd, resultRecieverInterface, false, cropVideoPath);
        cropTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_video_crop_play:

                // Tapping toggles playback on the active player and switches the icon to the
                // opposite action.
                if (!isPlaying) {
                    isPlaying = true;
                    ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));

                    if (isVideoLand) {
                        hVideoPlayer.start();
                    } else {
                        videoPlayer.start();
                    }
                } else {
                    isPlaying = false;
                    ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));

                    if (isVideoLand) {
                        hVideoPlayer.pause();
                    } else {
                        videoPlayer.pause();
                    }
                }

                break;
            case R.id.btn_crop_video_next:

                // Playback on the active player is paused and the icon reset before the crop
                // starts.
                if (isVideoLand) {
                    if (hVideoPlayer != null && hVideoPlayer.isPlaying()) {
                        hVideoPlayer.pause();
                        ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    }
                } else {
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                        ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    }
                }

                // The square's side is the video's shorter dimension: height for landscape, width
                // for portrait, so a 1920x1080 landscape video is cropped to 1080x1080.
                if (isVideoLand) {
                    cropVideo(videoPath, videoHeight, videoHeight);
                } else {
                    cropVideo(videoPath, videoWidth, videoWidth);
                }

                break;
        }
    }

    /**
     * A failure is only logged. On success with waterMarkDone false, the cropped file path and the
     * extras carried over from the intent are sent to RecordedVideoActivity; with waterMarkDone
     * true it only logs.
     */
    @Override
    public void onResult(boolean failed, boolean waterMarkDone) {
        String message;
        if (failed) {
            message = "Command Vaidation Failed";
        } else {
            message = "Command Vaidation true";
            if (!waterMarkDone) {
                Bundle args = new Bundle();
                args.putString("photoPath", photoPath);
                args.putString("videoPath", cropVideoPath);
                args.putString("cropScale", cropScale);
                args.putString("media_type", "video");
                args.putInt("media_id", mStrMediaID);
                args.putBoolean("is_edited", is_edited);
                startActivity(RecordedVideoActivity.class, args, true);
            } else {
                Log.i(TAG, "Water Mark Not need");
            }
        }
        Log.i("SD:", message);
    }
}
