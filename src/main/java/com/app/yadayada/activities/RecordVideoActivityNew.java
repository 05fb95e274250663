package com.app.yadayada.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yadayada.R;
import com.app.yadayada.interfaces.FFMPEGResultRecieverInterface;
import com.app.yadayada.utils.AlertUtils;
import com.app.yadayada.utils.OnDebouncedClickListener;
import com.app.yadayada.utils.OnDragTouchListener;
import com.app.yadayada.utils.Pref;
import com.app.yadayada.utils.ProgressUtils;
import com.app.yadayada.utils.SampleGLView;
import com.app.yadayada.utils.VideoSurfaceView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daasuu.camerarecorder.CameraRecordListener;
import com.daasuu.camerarecorder.CameraRecorder;
import com.daasuu.camerarecorder.CameraRecorderBuilder;
import com.daasuu.camerarecorder.LensFacing;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

/**
 * Registered as the click listener for the Next button and the watermark view, and receives
 * onResult as an FFMPEGResultRecieverInterface.
 */
public class RecordVideoActivityNew extends BaseActivity implements View.OnClickListener, FFMPEGResultRecieverInterface {

    /**
     * Delay in milliseconds after which startTimer clears isViewClicked, so a flag set on a tap
     * lapses 600 ms later.
     */
    private static final long MIN_CLICK_INTERVAL = 600;
    /**
     * Static, so one value is shared by every instance of this activity; startTimer is the only
     * code in this class that writes it.
     */
    public static boolean isViewClicked;
    private static final String TAG = RecordVideoActivityNew.class.getSimpleName();
    /**
     * Preview size requested from the camera through cameraSize in setUpCamera; it is landscape
     * 1280 by 720, while the output size requested below is square.
     */
    protected int cameraWidth = 1280;
    protected int cameraHeight = 720;
    /**
     * Output size passed to videoSize in setUpCamera, so each recording is requested as 720 by
     * 720, which matches the square input that the circular cut-out in mergeImageVideo works on.
     */
    protected int videoWidth = 720;
    protected int videoHeight = 720;
    protected int videoRecordWidth = 1280;
    protected int videoRecordHeight = 1280;
    /**
     * Message codes for the handler below: the Cancel button of the transcode dialog sends the
     * stop code, and the worker thread sends the finished code once runTranscodingUsingLoader
     * returns.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;
    /**
     * Created with the activity and released in onDestroy; recording itself goes through
     * cameraRecorder, not through this recorder.
     */
    public MediaRecorder mrec = new MediaRecorder();
    /**
     * The single player reused for every playback on this screen; each new source is loaded after
     * a reset, and onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Progress dialog of the most recent runTranscoding call; each call replaces it with a new
     * dialog, and both the progress thread and the handler read this field.
     */
    ProgressDialog progressdialog;
    String demoVideoFolder = null;
    String demoVideoPath = null;
    /**
     * Set by mergeImageVideo to vk.log in the work folder, the file LoadJNI writes;
     * ProgressCalculator polls it for progress and getReturnCodeFromLog reads the final status
     * from it.
     */
    String vkLogPath = null;
    Handler prograssHandler = new Handler();
    int status = 0;
    ImageView mPlay, mStop, mRecord;
    private ImageView ivCroppedImage;
    private Button btnNext;
    private ImageView ivPlayRecordVideo, ivStopRecordVideo, ivWaterMark;
    private VideoSurfaceView videoView;
    private FrameLayout frameRoot;
    private RelativeLayout frameLayout;
    private RelativeLayout rlRootRecord;
    /**
     * True once onResume has built the camera in its no-video branch and false after onPause; in
     * its video branch onResume skips setUpCamera while this is true.
     */
    private boolean cameraVisibility;
    /**
     * True from a tap on play until the player completes; the stop button and the one-minute timer
     * use it to choose between pausing and stopping.
     */
    private boolean isPlaying;
    /**
     * True from the start of a recording, or a tap on the re-record text, until the recording is
     * stopped; Next, the stop button and the watermark view all check it.
     */
    private boolean isRecording;
    /**
     * Set when the user taps the re-record text and cleared after an export; while it is set, the
     * completion listener keeps the play button hidden so the record button is the one offered.
     */
    private boolean isStopVisible;
    private ImageView ivFlipCamera;
    private ImageView ivRecRecordVideo;
    private View extraView;
    /**
     * Read from the "removeLogo" preference at start and again after RemoveMarkActivity returns;
     * when true the watermark view is hidden and a successful merge goes straight to
     * PlayerActivity without the watermark pass.
     */
    private boolean isRemoveLogo;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout cameraView;
    private TextView recordBtn;
    private FancyShowCaseView fancyShowCaseView;
    private SharedPreferences pref;
    /**
     * Read from the "unlimited_edition" preference when extras exist; when true the watermark
     * coach mark is not chained after the drag coach mark.
     */
    private boolean unlimitedEdition;
    /**
     * Value of the "is_edited" extra; mergeImageVideo turns isEdited on when it is set.
     */
    private boolean is_Media_Edited;
    /**
     * True after a tap on the re-record text and false once recording starts; the watermark view
     * opens RemoveMarkActivity when not recording or while this is true.
     */
    private boolean isReRecord;
    /**
     * Value of the "old_media_edited" extra, empty when the extra is absent; the value "3" makes
     * an existing video open in camera layout instead of playback layout.
     */
    private String old_media_edited = "";

    /**
     * Static elapsed time of the current recording tick, measured against startTime on the
     * SystemClock.uptimeMillis clock.
     */
    static long timeInMilliseconds;
    private boolean is_video_recored;
    private Uri uri;
    /**
     * Path of the last recording once exportMp4ToGallery has run; Next merges it when isEdited is
     * false.
     */
    private String mStrVideoPath;
    /**
     * Path from the "record_videoPath" extra; when isEdited is true a new export overwrites it,
     * and Next then merges it instead of mStrVideoPath.
     */
    private String mStrDBVideoPath;
    /**
     * True when the screen was opened for a video; it selects mStrDBVideoPath over filepath or
     * mStrVideoPath for playback and merging.
     */
    private boolean isEdited;
    private MediaController mediaController;
    private String mStrVideoScale;
    private String photoPath;
    /**
     * Position_X and Position_Y hold the offset between the touch point and the view's margins
     * that onTouch keeps during a drag.
     */
    private int mStrMediaID, Position_X, Position_Y;
    /**
     * Pixel size of the decoded photo, set in onResourceReady; the orientation choices, the merge
     * scale and offsets, the watermark branch and the coach mark positions all read it, and it
     * stays 0 until the photo has loaded.
     */
    private int width;
    private int height;
    private String mStrMediaType;
    /**
     * Crop ratio strings from the extras, compared as text such as "1080:1350"; cropScale is also
     * passed on to PlayerActivity.
     */
    private String cropScale, scaleWidth, scaleHeight;
    private int frameRootHeight;
    private int frameRootWidth;
    /**
     * Set when the user confirms leaving; onRecordComplete then skips exportMp4ToGallery.
     */
    private boolean is_backPressed;
    /**
     * When true, the stop button acts even if secs is 3 or less; the one-minute limit, onStop and
     * the loading of an existing video set it.
     */
    private boolean is3SecondRecoding;
    private TextView txtVideoRecordTime;
    /**
     * Uptime in milliseconds at which the current recording started.
     */
    private long startTime;
    /**
     * Runs updateTimerThread on the main thread; removing its callbacks stops the clock.
     */
    private Handler customHandler = new Handler();
    private int choice = 0;
    /**
     * Output file of the current recording from startVideoRecording; mergeImageVideo replaces it
     * with mStrDBVideoPath when editing, and it is sent to PlayerActivity as "record_videoPath".
     */
    private String filepath;
    private boolean isPreviewRunning = false;
    private String WaterImagePath;
    private boolean wasPlaying = false;
    /**
     * Written on the worker thread in runTranscodingUsingLoader and read on the main thread by the
     * handler and the Cancel button; volatile makes the newly created loader visible to those
     * readers.
     */
    volatile LoadJNI vk;
    /**
     * Output of the merge pass, then replaced by the output of the watermark pass; PlayerActivity
     * receives whichever was set last as "final_out_put_path".
     */
    private String mergedImageVideoFilePath;
    private String mergedImageVideoFileName;
    private View toolabar;
    /**
     * Elapsed-realtime of the last accepted tap on Next, used for a five-second guard against
     * repeated merges.
     */
    private long mLastClickTime = 0;
    /**
     * Both transcode messages dismiss the progress dialog: a finished message the one of its own
     * pass, which the watermark pass may already have replaced. Only the stop message also calls
     * fExit on the loader, once the loader exists.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i("ffmpeg4android", "Handler got message");
            if (progressdialog != null) {
                ((ProgressDialog) (msg.obj != null ? msg.obj : progressdialog)).dismiss();
                if (msg.what == STOP_TRANSCODING_MSG && vk != null) {
                    Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                    vk.fExit(getApplicationContext());
                }
            }
        }
    };

    private AlertDialog filterDialog;
    /**
     * Seconds within the current minute from the last timer tick; the stop button compares it with
     * 3, and it keeps its last value after the timer stops.
     */
    private int secs;
    /**
     * Set by the Cancel button of the transcode dialog; the result handler then skips
     * PlayerActivity and clears it, and both Next and mergeImageVideo clear it before a new run.
     */
    private boolean isCancled;
    /**
     * Set on the worker thread when vk.run rejects the command, and cleared again as soon as the
     * status is chosen from it.
     */
    private boolean commandValidationFailedFlag = false;
    private String rotation;
    /**
     * Set by the flip button after the camera is released; onCameraThreadFinish rebuilds the
     * camera with the new lensFacing only while it is set, then clears it.
     */
    private boolean toggleClick;
    /**
     * Lens used by the next setUpCamera; the flip button toggles it between FRONT and BACK.
     */
    protected LensFacing lensFacing = LensFacing.FRONT;
    private SampleGLView sampleGLView;
    /**
     * Null after releaseCamera until setUpCamera runs again; startVideoRecording and the stop
     * paths call it directly, so they need a camera that has been set up.
     */
    protected CameraRecorder cameraRecorder;
    private String workFolder;
    private ProgressDialog pd;
    /**
     * timeSwapBuff is reset to 0 with each new recording and nothing adds to it, so updatedTime
     * equals the time since startTime.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private FFMPEGResultRecieverInterface resultRecieverInterface;
    private ProgressDialog progressDialog;
    /**
     * Set by extractWaterMarkVideo; once true, a successful transcode opens PlayerActivity instead
     * of starting another watermark pass, and nothing in this class sets it back to false.
     */
    private boolean waterMarkCommand;
    MediaPlayer.OnPreparedListener mediaPlayerListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };


    /**
     * Clock for a recording: it reposts itself with no delay, so it runs again on each turn of the
     * main loop until removeCallbacks stops it, and it ends a recording at one minute.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // Worked example: 65,400 ms elapsed gives secs 65, then mins 1 and secs 5, so the text
            // reads "1:05"; 2,900 ms gives secs 2 and the text "0:02".
            secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            txtVideoRecordTime.setText("" + mins + ":"
                    + String.format("%02d", secs));
            customHandler.postDelayed(this, 0);
            // mins first reaches 1 at 60,000 ms; a running recording is then stopped and
            // is3SecondRecoding set, so a later stop tap never shows the short-clip alert.
            if (mins == 1) {
                if (isRecording) {
                    is3SecondRecoding = true;
                    isRecording = false;
                    // Stopping the recorder is what onRecordComplete, set up in setUpCamera,
                    // follows up on, exporting the finished file unless the user is leaving.
                    cameraRecorder.stop();
                    customHandler.removeCallbacks(updateTimerThread);
                    frameRoot.setVisibility(View.GONE);
                } else {
                    // When the minute is reached outside a recording, the player is paused or
                    // stopped and the play button offered again.
                    if (isPlaying) {
                        mediaPlayer.pause();
                        ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                    } else {
                        mediaPlayer.stop();
                        ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
                    }
                    ivPlayRecordVideo.setVisibility(View.VISIBLE);
                    ivStopRecordVideo.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Builds a time-stamped mp4 path in the root of external storage, a yyyyMM_dd-HHmmss prefix
     * followed by cameraRecorder.mp4; two calls within the same second give the same path.
     */
    public static String getVideoFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + (new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date()))
                + "cameraRecorder.mp4";
    }

    /**
     * Locks the screen to sensor portrait, points both the toolbar back and close buttons at the
     * leave-confirmation in onBackPressed, then builds the rest of the screen in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_new);

        // Sensor portrait lets the device sensor choose between upright and upside-down portrait,
        // but never landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        ((TextView) findViewById(R.id.txt_toolbar_name)).setText(getResources().getString(R.string.title_record_video));
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(mContext.getPackageName(), "Back clicked");
                onBackPressed();
            }
        });
        findViewById(R.id.iv_toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        initView();

    }

    /**
     * Clears isViewClicked after MIN_CLICK_INTERVAL on a new handler for the calling thread's
     * looper, ending a 600 ms tap lock.
     */
    private void startTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isViewClicked = false;
            }
        }, MIN_CLICK_INTERVAL);

    }

    /**
     * Finds the views, reads the watermark preference, wires the player, drag, flip, re-record,
     * record, play and stop controls, and ends with getIntentData and clickListeners, which need
     * all of these views to be found first.
     */
    private void initView() {
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        progressUtils = new ProgressUtils(this);
        btnNext = findViewById(R.id.btn_record_video_next);
        toolabar = findViewById(R.id.include);
        rlRootRecord = findViewById(R.id.root_view);
        frameLayout = findViewById(R.id.frameLayout);
        ivCroppedImage = findViewById(R.id.img_record_video_cropped_image);
        ivRecRecordVideo = findViewById(R.id.ivRecRecordVideo);
        ivPlayRecordVideo = findViewById(R.id.ivPlayRecordVideo);
        ivStopRecordVideo = findViewById(R.id.ivStopRecordVideo);
        txtVideoRecordTime = findViewById(R.id.txtVideoRecordTime);
        videoView = new VideoSurfaceView(this);
        videoView = findViewById(R.id.videoView);
        frameRoot = findViewById(R.id.frame_root);
        ivWaterMark = findViewById(R.id.img_watermark);
        cameraView = findViewById(R.id.wrap_view);
        ivFlipCamera = findViewById(R.id.img_flip_camera);
        extraView = findViewById(R.id.view);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        resultRecieverInterface = this;

        isRemoveLogo = Pref.getValueboolean(mContext, "removeLogo", false);

        if (isRemoveLogo) {
            ivWaterMark.setVisibility(View.GONE);
        }

        // One MediaPlayer serves every playback; each use resets it before setting a new data
        // source, because a player takes a new source only from its idle state.
        mediaPlayer = new MediaPlayer();
        // On completion the stop button is hidden and given its stop icon again, and the play
        // button returns unless the screen is waiting for a re-record.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ivStopRecordVideo.setVisibility(View.INVISIBLE);
                ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
                if (!isStopVisible) {
                    ivPlayRecordVideo.setVisibility(View.VISIBLE);
                }
                isPlaying = false;
            }
        });


        toolabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "BackPressed!", Toast.LENGTH_SHORT).show();
            }
        });
        ivWaterMark.setOnClickListener(this);

        // Dragging moves rlRootRecord, the preview bubble, across the photo in ivCroppedImage;
        // mergeImageVideo later reads the bubble's final X and Y to place the clip on the photo.
        rlRootRecord.setOnTouchListener(new OnDragTouchListener(rlRootRecord, ivCroppedImage, new OnDragTouchListener.OnDragActionListener() {
            @Override
            public void onDragStart(View view) {
            }

            @Override
            public void onDragEnd(View view) {
            }
        }, true));


        // A flip within 500 ms of the last one is ignored. The camera is released first, then the
        // lens toggled, and toggleClick tells onCameraThreadFinish to rebuild the camera with the
        // new lens.
        ivFlipCamera.setOnClickListener(new OnDebouncedClickListener(500) {
            @Override
            public void onDebouncedClick(View view) {
                releaseCamera();
                if (lensFacing == LensFacing.BACK) {
                    lensFacing = LensFacing.FRONT;
                } else {
                    lensFacing = LensFacing.BACK;
                }
                toggleClick = true;
            }
        });

        // After an export this text shows the re-record label; a tap while not recording switches
        // back to camera layout with the record button showing.
        txtVideoRecordTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRecording) {
                    // isRecording and isReRecord are set here, but cameraRecorder.start is not
                    // called; startVideoRecording starts the recorder when the record button is
                    // tapped.
                    isRecording = true;
                    isReRecord=true;
                    txtVideoRecordTime.setText("00:00");
                    txtVideoRecordTime.setTextColor(getResources().getColor(android.R.color.black));

                    videoView.setVisibility(View.GONE);
                    mediaPlayer.stop();
                    if (sampleGLView != null)
                        sampleGLView.setVisibility(View.VISIBLE);
                    frameRoot.setVisibility(View.VISIBLE);
                    ivFlipCamera.setVisibility(View.VISIBLE);
                    ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
                    ivStopRecordVideo.setVisibility(View.INVISIBLE);
                    ivRecRecordVideo.setVisibility(View.VISIBLE);
                    ivPlayRecordVideo.setVisibility(View.INVISIBLE);
                    btnNext.setVisibility(View.INVISIBLE);
                    isStopVisible = true;


                } else {
                    Log.i(TAG, "Not Recording!");
                }
            }
        });
        // Tapping record calls startVideoRecording, which needs a camera already built by
        // setUpCamera.
        ivRecRecordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoRecording();
            }
        });

        // Switches from the camera preview to playback, hiding the GL view and camera frame and
        // showing the rounded video view.
        ivPlayRecordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                videoView.setVisibility(View.VISIBLE);
                if (sampleGLView != null)
                    sampleGLView.setVisibility(View.GONE);
                ivFlipCamera.setVisibility(View.VISIBLE);
                frameRoot.setVisibility(View.GONE);
                if (isEdited) {
                    Log.i(TAG, "VIDEO PATH:-" + mStrDBVideoPath);
                    try {
                        // The player is reset before a new source is set, since setDataSource
                        // works only on an idle player.
                        mediaPlayer.reset();

                        mediaPlayer.setDataSource(mStrDBVideoPath);
                        is3SecondRecoding = true;
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                            }
                        });
                        videoView.setMediaPlayer(mediaPlayer);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // reset, not release: this player is used again below and by later taps.
                        mediaPlayer.reset();
                    }
                } else if (!TextUtils.isEmpty(filepath) && mediaPlayer != null) {
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                        }
                    });
                }
                videoView.requestFocus();
                // The player is reset and loaded here whatever the branches above did, with
                // mStrDBVideoPath when editing and filepath otherwise; the prepared listener set
                // here starts playback and matches the view's aspect ratio to the clip, so a 720
                // by 720 clip gives 1.0.
                try {
                    mediaPlayer.reset();
                    if (isEdited) {
                        mediaPlayer.setDataSource(mStrDBVideoPath);
                    } else {
                        mediaPlayer.setDataSource(filepath);
                    }

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                        }
                    });
                    videoView.setMediaPlayer(mediaPlayer);

                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.reset();
                }

                ivPlayRecordVideo.setVisibility(View.INVISIBLE);
                ivRecRecordVideo.setVisibility(View.INVISIBLE);

                ivStopRecordVideo.setVisibility(View.VISIBLE);
                // When editing an existing video the time text stays hidden during playback,
                // unless old_media_edited is "3", whose layout records new video.
                if (isEdited) {
                    if (!old_media_edited.equalsIgnoreCase("3")) {
                        txtVideoRecordTime.setVisibility(View.INVISIBLE);
                    } else {
                        txtVideoRecordTime.setVisibility(View.VISIBLE);
                    }
                } else {
                    txtVideoRecordTime.setVisibility(View.VISIBLE);
                }
                // The pause icon and isPlaying mark that the next tap on this button pauses
                // playback.
                ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                isPlaying = true;
            }
        });/*Play Video*/

        // Example: a stop tap at 0:02 of a first recording finds secs 2 and is3SecondRecoding
        // false, so only an alert appears and recording continues; at 0:04 secs is 4 and the
        // recording stops at once.
        ivStopRecordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // secs above 3 lets the tap act at once; otherwise is3SecondRecoding decides
                // whether it acts or shows the short-clip alert.
                if (secs > 3) {
                    if (isRecording) {

                        isRecording = false;
                        cameraRecorder.stop();
                        customHandler.removeCallbacks(updateTimerThread);
                        frameRoot.setVisibility(View.GONE);
                    } else {
                        // While playing the player is paused; otherwise it is stopped, and a
                        // stopped player must be prepared again before it plays, which the play
                        // button does by resetting and reloading it.
                        if (isPlaying) {
                            mediaPlayer.pause();
                            ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                        } else {
                            mediaPlayer.stop();
                            ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
                        }
                        ivPlayRecordVideo.setVisibility(View.VISIBLE);
                        ivStopRecordVideo.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!is3SecondRecoding) {
                        AlertUtils.showSimpleAlert(RecordVideoActivityNew.this, "Please record a video that is at least 3 seconds long.");
                    } else if (isRecording) {

                        isRecording = false;
                        cameraRecorder.stop();
                        customHandler.removeCallbacks(updateTimerThread);
                        frameRoot.setVisibility(View.GONE);
                    } else {
                        if (isPlaying) {
                            mediaPlayer.pause();
                            ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                        } else {
                            mediaPlayer.stop();
                            ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
                        }
                        ivPlayRecordVideo.setVisibility(View.VISIBLE);
                        ivStopRecordVideo.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // getIntentData uses the views and the player prepared above; clickListeners then wires
        // Next.
        getIntentData();
        clickListeners();

    }


    /**
     * Starts recording into a hidden temporary folder on external storage, in a file named from a
     * minute-resolution timestamp, switches the controls to recording mode and starts the clock
     * from zero.
     */
    private void startVideoRecording() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        File sdCard = Environment.getExternalStorageDirectory();
        String extractImageName = "extract_picture_" + timeStamp;
        File dir = new File(sdCard, "/.YadaYadaTemp/YadaYadaRecordingTemp");
        dir.mkdirs();
        File outFile = new File(dir, extractImageName + ".mp4");
        // An existing file of the same name, for example a clip recorded earlier in the same
        // minute, is deleted so the recorder writes a new file.
        if (outFile.exists()) {
            outFile.delete();
        }

        filepath = outFile.getAbsolutePath();
        isRecording = true;
        isReRecord=false;
        ivFlipCamera.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        ivStopRecordVideo.setVisibility(View.VISIBLE);
        ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
        ivRecRecordVideo.setVisibility(View.INVISIBLE);
        // cameraRecorder must be non-null here, so the camera from setUpCamera must still be alive
        // and not released by a flip or pause.
        cameraRecorder.start(filepath);
        // The clock starts once the recorder has been asked to start, and all three counters are
        // zeroed so the first tick shows 0:00.
        startTime = SystemClock.uptimeMillis();
        timeInMilliseconds = 0;
        timeSwapBuff = 0L;
        updatedTime = 0L;
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Only Next is wired here; the watermark view gets its listener in initView.
     */
    private void clickListeners() {
        btnNext.setOnClickListener(RecordVideoActivityNew.this);
    }

    /**
     * Reads the launching extras and lays out the screen. A progress dialog opens first, and each
     * path closes it: an alert when extras, the photo path or a decodable photo are missing,
     * onLoadFailed, or onResourceReady either directly or through the drag coach mark. Three
     * layouts follow: a video with a recorded path, a video without one, and any other media type,
     * which sets up only the photo while onResume supplies the camera.
     */
    private void getIntentData() {
        progressUtils.showProgressDialog(getString(R.string.please_wait));
        if (getIntent().getExtras() != null) {
            // The unlimited flag is read only when extras exist; otherwise it keeps its false
            // default.
            unlimitedEdition = Pref.getValueboolean(mContext, "unlimited_edition", false);
            photoPath = getIntent().getStringExtra("photoPath");
            mStrMediaID = getIntent().getIntExtra("media_id", 0);
            mStrMediaType = getIntent().getStringExtra("media_type");
            mStrDBVideoPath = getIntent().getStringExtra("record_videoPath");
            cropScale = getIntent().getStringExtra("cropScale");
            scaleWidth = getIntent().getStringExtra("cropScaleWidth");
            scaleHeight = getIntent().getStringExtra("cropScaleHeight");
            is_Media_Edited = getIntent().getBooleanExtra("is_edited", false);
            // old_media_edited keeps its empty default when the key is absent, which selects the
            // playback layout below.
            if (getIntent().getExtras().containsKey("old_media_edited")) {
                old_media_edited = getIntent().getStringExtra("old_media_edited");
            }
            Log.i(TAG, "MEDIA_ID:" + mStrMediaID);
            Log.i(TAG, "SCALE:" + cropScale);
            Log.i(TAG, "VIDEO_PATH:" + mStrDBVideoPath);
            if (mStrMediaType.equals("video")) {
                findviewbyToolbar(getResources().getString(R.string.title_edit_media));

                // With a recorded path the video is being edited: isEdited turns on, and "3" in
                // old_media_edited selects the camera layout while any other value selects the
                // playback layout.
                if (mStrDBVideoPath != null) {
                    isEdited = true;
                    if (!old_media_edited.equalsIgnoreCase("3")) {
                        videoView.setVisibility(View.VISIBLE);
                        ivPlayRecordVideo.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                        ivRecRecordVideo.setVisibility(View.INVISIBLE);
                        frameRoot.setVisibility(View.GONE);
                        txtVideoRecordTime.setVisibility(View.INVISIBLE);

                    } else {
                        videoView.setVisibility(View.GONE);
                        ivPlayRecordVideo.setVisibility(View.INVISIBLE);
                        btnNext.setVisibility(View.INVISIBLE);
                        ivRecRecordVideo.setVisibility(View.VISIBLE);
                        frameRoot.setVisibility(View.VISIBLE);
                        ivFlipCamera.setVisibility(View.VISIBLE);
                        txtVideoRecordTime.setVisibility(View.VISIBLE);
                    }
                    // A photo is required in every layout; without a path or a decodable file only
                    // the alert is shown and no layout work runs.
                    if (!TextUtils.isEmpty(photoPath)){
                        // The photo is decoded here on the main thread to read its pixel size;
                        // Glide then draws this same bitmap.
                        Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                        if (bmp != null) {
                            // Both listener callbacks return false, so Glide still runs its
                            // default handling and sets the bitmap into ivCroppedImage after the
                            // layout work below.
                            Glide.with(RecordVideoActivityNew.this)
                                    .asBitmap()
                                    .load(bmp)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            progressUtils.dismissProgressDialog();
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            // The sizes come from bmp, the bitmap handed to Glide,
                                            // so they are the photo's full decoded pixel size.
                                            height = bmp.getHeight();
                                            width = bmp.getWidth();
                                            frameRootWidth = frameLayout.getWidth();
                                            frameRootHeight = frameLayout.getHeight();
                                            int scaleWidth = ((frameRootHeight * width) / height);
                                            int scaleHeight = ((frameRootHeight * height) / width);
                                            // Landscape photos fill the width and portrait photos
                                            // fill the height; for the crop ratios 1080:1350 and
                                            // 1080:1080 a portrait photo instead gets its exact
                                            // pixel size, stretched with FIT_XY, and a square
                                            // photo wraps its content.
                                            if (width > height) {
                                                ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                            } else if (width < height) {
                                                Log.d("bmpPhoto2", "port");
                                                if (cropScale.equals("1080:1350")|| cropScale.equals("1080:1080")){
                                                    // Worked example: a 1080 by 1350 photo gives
                                                    // aspectRatio 0.8 and width_ 1350 × 0.8 = 1080, so
                                                    // the view is set to 1080 by 1350 pixels.
                                                    float aspectRatio = width / (float) height;
                                                    float width_ = height * aspectRatio;
                                                    Log.i("SD PORTRAIT", width + " " + height);
                                                    Log.i("SD aspect:", aspectRatio + " " + width_);
                                                    ivCroppedImage.getLayoutParams().height = height;
                                                    ivCroppedImage.getLayoutParams().width = (int) width_;
                                                    ivCroppedImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                                }else {
                                                    ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                                    ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                }
                                            } else {
                                                ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            }
                                            ivCroppedImage.requestLayout();

                                            // The bubble gets a fixed size from dimens by photo
                                            // shape: margin_100 for square, margin_75 for portrait
                                            // and margin_70 for landscape, changed in place on its
                                            // existing layout params.
                                            if (height == width) {
                                                ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                                params.width = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                                                params.height = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                                            } else {
                                                if (height > width) {
                                                    ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                                    params.width = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                                                    params.height = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                                                } else {
                                                    ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                                    params.width = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                                                    params.height = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                                                }
                                            }


                                            // The corner radius of the playback view follows the
                                            // same three photo shapes, from the matching
                                            // corner_radius dimen.
                                            if (width > height) {
                                                int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Land);
                                                videoView.setCornerRadius(cor);
                                                Log.i("SD:", "VideoView:-Land");
                                            } else if (height > width) {
                                                int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Port);
                                                videoView.setCornerRadius(cor);
                                                Log.i("SD:", "VideoView:-PORT");
                                            } else if (width == height) {
                                                int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Sqare);
                                                videoView.setCornerRadius(cor);
                                                Log.i("SD:", "VideoView:-Squre");
                                            }
                                            // Playback layout: the recorded video is loaded but
                                            // not started; this prepared listener only swaps the
                                            // buttons back to play and sets the aspect ratio.
                                            if (!old_media_edited.equalsIgnoreCase("3")) {
                                                videoView.setVisibility(View.VISIBLE);
                                                try {
                                                    is3SecondRecoding = true;
                                                    mediaPlayer.setDataSource(mStrDBVideoPath);
                                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                                        @Override
                                                        public void onPrepared(MediaPlayer mp) {
                                                            ivStopRecordVideo.setVisibility(View.INVISIBLE);
                                                            ivPlayRecordVideo.setVisibility(View.VISIBLE);
                                                            videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                                                        }
                                                    });
                                                    videoView.setMediaPlayer(mediaPlayer);

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    mediaPlayer.reset();
                                                }
                                                videoView.requestFocus();
                                                // seekTo(3) asks for position 3 ms, just after the
                                                // first frame of the clip.
                                                mediaPlayer.seekTo(3);
                                                // The stop button shows pause at this point; once
                                                // the player reports prepared, the listener above
                                                // switches the buttons to play.
                                                ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                                                ivPlayRecordVideo.setVisibility(View.INVISIBLE);
                                                ivStopRecordVideo.setVisibility(View.VISIBLE);
                                            } else {
                                                // Camera layout: the bubble and camera frame show,
                                                // and the camera is built again so a new recording
                                                // can start.
                                                rlRootRecord.setVisibility(View.VISIBLE);
                                                frameRoot.setVisibility(View.VISIBLE);
                                                setUpCamera();
                                                ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
                                            }

                                            // The drag coach mark is shown once, 2 s after the
                                            // photo is ready; it closes the progress dialog
                                            // itself, so only the already-seen case closes it
                                            // here.
                                            if (!pref.getBoolean("videoDragCoachMark", false))
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        coachMarkVideoDrag();
                                                    }
                                                }, 2000);
                                            else
                                                progressUtils.dismissProgressDialog();
                                            return false;
                                        }
                                    }).into(ivCroppedImage);
                        } else {
                            progressUtils.dismissProgressDialog();
                            openAlertBottomDialog(getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (bottomSheetDialog != null) {
                                                bottomSheetDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }else {
                        progressUtils.dismissProgressDialog();
                        openAlertBottomDialog(getResources().getString(R.string.app_name),
                                getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (bottomSheetDialog != null) {
                                            bottomSheetDialog.dismiss();
                                        }
                                    }
                                });
                    }

                } else {
                    // A video with no recorded path still counts as edited; playback below takes
                    // mStrVideoPath when mStrDBVideoPath is empty.
                    isEdited = true;
                    videoView.setVisibility(View.VISIBLE);
                    ivPlayRecordVideo.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    ivRecRecordVideo.setVisibility(View.INVISIBLE);
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                    if (bmp != null) {
                        Glide.with(RecordVideoActivityNew.this)
                                .asBitmap()
                                .load(bmp)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        height = bmp.getHeight();
                                        width = bmp.getWidth();
                                        frameRootWidth = frameLayout.getWidth();
                                        frameRootHeight = frameLayout.getHeight();
                                        int scaleWidth = ((frameRootHeight * width) / height);
                                        int scaleHeight = ((frameRootHeight * height) / width);
                                        if (width > height) {
                                            ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        } else if (width < height) {
                                            if (cropScale.equals("1080:1350")|| cropScale.equals("1080:1080")){
                                                float aspectRatio = width / (float) height;
                                                float width_ = height * aspectRatio;
                                                Log.i("SD PORTRAIT", width + " " + height);
                                                Log.i("SD aspect:", aspectRatio + " " + width_);
                                                ivCroppedImage.getLayoutParams().height = height;
                                                ivCroppedImage.getLayoutParams().width = (int) width_;
                                                ivCroppedImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                            }else {
                                                ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                                ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            }
                                        } else {
                                            ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        }
                                        ivCroppedImage.requestLayout();

                                        if (height == width) {
                                            ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                            params.width = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                                            params.height = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                                        } else {
                                            if (height > width) {
                                                ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                                params.width = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                                                params.height = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                                            } else {
                                                ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                                params.width = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                                                params.height = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                                            }
                                        }

                                        if (width > height) {
                                            int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Land);
                                            videoView.setCornerRadius(cor);
                                            Log.i("SD:", "VideoView:-Land");
                                        } else if (height > width) {
                                            int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Port);
                                            videoView.setCornerRadius(cor);
                                            Log.i("SD:", "VideoView:-PORT");
                                        } else if (width == height) {
                                            int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Sqare);
                                            videoView.setCornerRadius(cor);
                                            Log.i("SD:", "VideoView:-Squre");
                                        }

                                        Uri.fromFile(new File(mStrDBVideoPath));
                                        if (!old_media_edited.equalsIgnoreCase("3")) {
                                            videoView.setVisibility(View.VISIBLE);
                                            try {
                                                is3SecondRecoding = true;
                                                // The source is mStrDBVideoPath when it is
                                                // non-empty, else mStrVideoPath.
                                                mediaPlayer.setDataSource(!TextUtils.isEmpty(mStrDBVideoPath) ? mStrDBVideoPath : mStrVideoPath);
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        mp.start();
                                                        videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                                                    }
                                                });
                                                videoView.setMediaPlayer(mediaPlayer);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                mediaPlayer.reset();
                                            }
                                            videoView.requestFocus();
                                            ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                                            ivPlayRecordVideo.setVisibility(View.INVISIBLE);
                                            ivStopRecordVideo.setVisibility(View.VISIBLE);
                                            txtVideoRecordTime.setVisibility(View.INVISIBLE);

                                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                            String mime = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                                            Log.d(TAG, "Rotation: " + rotation + " MIME " + mime);
                                        } else {
                                            rlRootRecord.setVisibility(View.VISIBLE);
                                            frameRoot.setVisibility(View.VISIBLE);
                                            setUpCamera();
                                            ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
                                        }

                                        if (!pref.getBoolean("videoDragCoachMark", false))
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    coachMarkVideoDrag();
                                                }
                                            }, 2000);
                                        else
                                            progressUtils.dismissProgressDialog();
                                        return false;
                                    }
                                }).into(ivCroppedImage);
                    } else {
                        progressUtils.dismissProgressDialog();
                        openAlertBottomDialog(getResources().getString(R.string.app_name),
                                getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (bottomSheetDialog != null) {
                                            bottomSheetDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }

            } else {
                // Any other media type sets up only the photo and bubble here; the camera comes
                // from onResume, which runs after onCreate. Unlike the video layouts, only
                // 1080:1350 gets the exact-size portrait sizing here.
                if (!TextUtils.isEmpty(photoPath)) {
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                    if (bmp != null) {
                        Glide.with(RecordVideoActivityNew.this)
                                .asBitmap()
                                .load(bmp)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        height = bmp.getHeight();
                                        width = bmp.getWidth();
                                        frameRootWidth = frameLayout.getWidth();
                                        frameRootHeight = frameLayout.getHeight();
                                        int scaleWidth = ((frameRootHeight * width) / height);
                                        int scaleHeight = ((frameRootHeight * height) / width);
                                        if (width > height) {
                                            ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                            Log.i("SD LAND", width + " " + height);
                                        } else if (width < height) {
                                            if (cropScale.equals("1080:1350")){
                                                float aspectRatio = width / (float) height;
                                                float width_ = height * aspectRatio;
                                                Log.i("SD PORTRAIT", width + " " + height);
                                                Log.i("SD aspect:", aspectRatio + " " + width_);
                                                ivCroppedImage.getLayoutParams().height = height;
                                                ivCroppedImage.getLayoutParams().width = (int) width_;
                                                ivCroppedImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                            }else {
                                                ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                                ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            }
                                        } else {
                                            ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            Log.i("SD SQUARE", width + " " + height);
                                        }
                                        ivCroppedImage.requestLayout();
                                        Log.i("SD X Y POSITION:-", "X:" + ivCroppedImage.getX() + "Y:" + ivCroppedImage.getY());
                                        Log.i("SD X Y POSITION:-", "X:" + rlRootRecord.getX() + "Y:" + rlRootRecord.getY());


                                        if (height == width) {
                                            ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                            params.width = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                                            params.height = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                                        } else {
                                            if (height > width) {
                                                ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                                params.width = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                                                params.height = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                                            } else {
                                                ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                                params.width = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                                                params.height = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                                            }
                                        }

                                        if (width > height) {
                                            int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Land);
                                            videoView.setCornerRadius(cor);
                                            Log.i("SD:", "VideoView:-Land");
                                        } else if (height > width) {
                                            int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Port);
                                            videoView.setCornerRadius(cor);
                                            Log.i("SD:", "VideoView:-PORT");
                                        } else if (width == height) {
                                            int cor = getResources().getDimensionPixelOffset(R.dimen.corner_radius_Sqare);
                                            videoView.setCornerRadius(cor);
                                            Log.i("SD:", "VideoView:-Squre");
                                        }
                                        Log.i("SD:", "VideoView Width:-" + rlRootRecord.getWidth() + ":" + "VideoView Height:-" + rlRootRecord.getHeight());
                                        ViewGroup.LayoutParams params = rlRootRecord.getLayoutParams();
                                        Log.i("SD:", "VideoView Width:-" + params.width + ":" + "VideoView Width:-" + params.height);


                                        if (!pref.getBoolean("videoDragCoachMark", false))
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    coachMarkVideoDrag();
                                                }
                                            }, 2000);
                                        else
                                            progressUtils.dismissProgressDialog();
                                        return false;
                                    }
                                }).into(ivCroppedImage);
                    } else {
                        progressUtils.dismissProgressDialog();
                        openAlertBottomDialog(getResources().getString(R.string.app_name),
                                getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (bottomSheetDialog != null) {
                                            bottomSheetDialog.dismiss();
                                        }
                                    }
                                });
                    }
                } else {
                    progressUtils.dismissProgressDialog();
                    openAlertBottomDialog(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bottomSheetDialog != null) {
                                        bottomSheetDialog.dismiss();
                                    }
                                }
                            });
                }
            }
        } else {
            progressUtils.dismissProgressDialog();
            openAlertBottomDialog(getResources().getString(R.string.app_name),
                    getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Converts pixels with the physical horizontal dpi instead of the density bucket: with xdpi
     * 320 the divisor is 320 / 160 = 2, so 300 px becomes 150.
     */
    public int pxToDp(int px) {
        return Math.round(px / (getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Rebuilds the camera that onPause released. With a video path known, setUpCamera runs only
     * while cameraVisibility is false; with none, the play button icon is reset and
     * cameraVisibility turns true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On API 27 and above the portrait lock is applied again every time the screen resumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


        Log.i("SD:", "onResumeCall");
        if (videoView != null && (!TextUtils.isEmpty(mStrDBVideoPath) || !TextUtils.isEmpty(mStrVideoPath))) {
            // With a recording on file, the prepared listener is set again so the next prepare of
            // the player starts playback.
            if (!TextUtils.isEmpty(filepath) && mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                    }
                });
            }
            videoView.requestFocus();
            ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
            if (!cameraVisibility)
                setUpCamera();
        } else {
            ivPlayRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
            setUpCamera();
            cameraVisibility = true;
        }
    }

    /**
     * Pauses playback, releases the camera, which onResume builds again, and stops the clock.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Log.i("SD:", "onPauseCall");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            wasPlaying = true;
        }
        releaseCamera();
        cameraVisibility = false;

        if (customHandler != null && updateTimerThread != null)
            customHandler.removeCallbacks(updateTimerThread);

        // If playback was on screen, the play button returns, since the player has just been
        // paused.
        if (videoView.getVisibility() == View.VISIBLE) {
            ivPlayRecordVideo.setVisibility(View.VISIBLE);
            ivStopRecordVideo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing isRecording and setting is3SecondRecoding means that after the user returns, the
     * stop button does not treat a recording as running and never shows the short-clip alert.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("SD:", "onStop");
        isRecording = false;
        is3SecondRecoding = true;
    }

    /**
     * Each step checks for null, so this can be called when nothing is built. The GL view pauses
     * first, then the recorder stops and releases, then the view leaves the layout, and both
     * fields become null so setUpCamera starts fresh.
     */
    private void releaseCamera() {
        if (sampleGLView != null) {
            sampleGLView.onPause();
        }

        if (cameraRecorder != null) {
            cameraRecorder.stop();
            cameraRecorder.release();
            cameraRecorder = null;
        }

        if (sampleGLView != null) {
            ((FrameLayout) findViewById(R.id.wrap_view)).removeView(sampleGLView);
            sampleGLView = null;
        }
    }

    /**
     * Replaces whatever wrap_view holds with a new GL surface, so at most one preview view is
     * attached; a touch on it sets a manual focus point when a recorder exists.
     */
    private void setUpCameraView() {
        ViewGroup rootView = findViewById(R.id.wrap_view);
        rootView.removeAllViews();
        sampleGLView = new SampleGLView(getApplicationContext());
        sampleGLView.setTouchListener(new SampleGLView.TouchListener() {

            @Override
            public void onTouch(MotionEvent event, int width, int height) {
                if (cameraRecorder == null) {
                    return;
                }
                cameraRecorder.changeManualFocusPoint(event.getX(), event.getY(), width, height);
            }

        });
        rootView.addView(sampleGLView);
        if (sampleGLView != null) {
            sampleGLView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setUpCameraView must run first because the builder takes the new sampleGLView. The recorder
     * asks for videoWidth by videoHeight output from a cameraWidth by cameraHeight preview on the
     * current lensFacing.
     */
    private void setUpCamera() {
        setUpCameraView();
        cameraRecorder = new CameraRecorderBuilder(this, sampleGLView)
                .cameraRecordListener(new CameraRecordListener() {
                    @Override
                    public void onGetFlashSupport(final boolean flashSupport) {
                    }

                    @Override
                    public void onRecordStart() {
                    }

                    // Exports the finished file unless the user has confirmed leaving the screen.
                    @Override
                    public void onRecordComplete() {
                        if (!is_backPressed)
                            exportMp4ToGallery(getApplicationContext(), filepath);
                        else
                            Log.i(TAG, "Back Pressed!");
                    }

                    @Override
                    public void onError(Exception exception) {
                        Log.e("CameraRecorder", exception.toString());
                    }

                    // Called when the camera thread ends; after a flip, setUpCamera is posted to
                    // the UI thread because it creates views, and the flag is cleared so other
                    // thread ends do not rebuild the camera.
                    @Override
                    public void onCameraThreadFinish() {
                        if (toggleClick) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setUpCamera();
                                }
                            });
                        }
                        toggleClick = false;
                    }
                })
                .videoSize(videoWidth, videoHeight)
                .cameraSize(cameraWidth, cameraHeight)
                .lensFacing(lensFacing)
                .build();
    }

    /**
     * Registers the recording in MediaStore and asks the media scanner for it, then shows a saving
     * dialog for 3 s before switching the screen to playback of the new file. Afterwards
     * mStrVideoPath, and mStrDBVideoPath when editing, point at the file, the time text becomes
     * the re-record label, and Next appears.
     */
    public void exportMp4ToGallery(Context context, final String filePath) {
        // Two values go into the new MediaStore row: the mp4 MIME type and the file's path in
        // DATA.
        final ContentValues values = new ContentValues(2);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, filePath);
        context.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
        );

        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to index this one
        // file.
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + filePath)
        ));
        Log.d("SD", "Path: " + filePath);
        pd = new ProgressDialog(mContext);
        pd.setMessage(getResources().getString(R.string.saving_video));
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        // A local handler, separate from the transcode handler field of the same name.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread makes the view work below run on the main thread whichever looper
                // the local handler belongs to.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final File file = new File(filePath);
                        uri = Uri.fromFile(file);
                        mStrVideoPath = filePath;
                        Log.d("29/08", "path: " + filePath);
                        Log.d("29/08", "-path: " + uri.toString());
                        pd.dismiss();
                        // When editing, the new recording replaces the original, so both playback
                        // and Next use it.
                        if (isEdited) {
                            mStrDBVideoPath = filePath;
                        }
                        frameRoot.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        // The drag listener is added to the playback view only when the release
                        // string is exactly "8.0.0".
                        if (Build.VERSION.RELEASE.equals("8.0.0")) {
                            videoView.setOnTouchListener(new OnDragTouchListener(videoView, ivCroppedImage, new OnDragTouchListener.OnDragActionListener() {
                                @Override
                                public void onDragStart(View view) {
                                }

                                @Override
                                public void onDragEnd(View view) {
                                }
                            }, false));
                        }
                        if (sampleGLView != null)
                            sampleGLView.setVisibility(View.GONE);
                        ivPlayRecordVideo.setVisibility(View.INVISIBLE);
                        ivStopRecordVideo.setVisibility(View.VISIBLE);
                        ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));

                        // The time text becomes the re-record label in red; its click listener
                        // from initView switches back to camera layout.
                        txtVideoRecordTime.setText(context.getResources().getString(R.string.title_rerecord));
                        txtVideoRecordTime.setTextColor(context.getResources().getColor(R.color.txtRed));

                        isStopVisible = false;

                        final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        if (file.exists()) {
                            try {
                                // The stream is opened and closed only to confirm the file can be
                                // read; a missing file lands in the outer catch and is logged.
                                FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(filePath);
                                    // prepare() loads the file synchronously on the main thread
                                    // before the view receives the player.
                                    mediaPlayer.prepare();
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.start();
                                            videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                                        }
                                    });
                                    videoView.setMediaPlayer(mediaPlayer);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mediaPlayer.reset();
                                }
                                inputStream.close();
                                mediaController = new MediaController(getApplicationContext());
                                mediaController.setAnchorView(videoView);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "metaRetriever =" + e.getMessage() + "--" + e.toString());
                            }
                        } else {
                            Toast.makeText(mContext, "File not found.", Toast.LENGTH_SHORT).show();
                        }

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            String mime = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                            Log.d(TAG, "Rotation: " + rotation + " MIME " + mime);
                        }
                        // Next is shown only once a recording has been loaded here.
                        btnNext.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 3000);
    }

    /**
     * Next merges the clip into the photo; the watermark view opens RemoveMarkActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record_video_next: {
                isCancled = false;
                Log.e("SD:", "OnClick");
                // Example: two taps 3 s apart merge once; mLastClickTime changes only on an
                // accepted tap, so a tap 6 s after the first accepted one goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Log.e("SD:", "OnClick 1");

                // A running recording is stopped before merging, and playback paused, so neither
                // is still using the source file.
                if (isRecording) {
                    cameraRecorder.stop();
                    customHandler.removeCallbacks(updateTimerThread);
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                // The merge output goes to a minute-stamped file in a temporary folder;
                // mergedImageVideoFilePath and mergedImageVideoFileName keep it for the result
                // handler and PlayerActivity.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                File sdCard = Environment.getExternalStorageDirectory();
                String mergedFileName = "YADA_YADA_Narrated_Photo_1" + timeStamp;
                File dir = new File(sdCard, "/.YadayadaTemp/YadaYadaRecordingTemp/");
                dir.mkdirs();
                File outFile = new File(dir, mergedFileName + ".mp4");
                mergedImageVideoFileName = mergedFileName;
                mergedImageVideoFilePath = outFile.getAbsolutePath();
                Log.d(TAG, "mergedImageAudioFilePath: dest: " + mergedImageVideoFilePath);
                // When editing, mStrDBVideoPath, the original or re-recorded clip, is merged;
                // otherwise the exported mStrVideoPath.
                if (isEdited)
                    mergeImageVideo(photoPath, mStrDBVideoPath, mStrVideoScale, mergedImageVideoFilePath);
                else
                    mergeImageVideo(photoPath, mStrVideoPath, mStrVideoScale, mergedImageVideoFilePath);
                break;
            }

            case R.id.img_watermark: {

                // RemoveMarkActivity opens with request code 200 unless a first recording is
                // running; onActivityResult handles its reply.
                if (!isRecording || isReRecord) {
                    startActivityForResult(new Intent(mContext, RemoveMarkActivity.class), 200);
                }
                break;
            }
        }
    }

    /**
     * Builds one FFmpeg command that cuts the recorded clip into a circle and overlays it on the
     * looped photo at the bubble's position, then starts it through runTranscoding. The photo is
     * input 0 and loops so it lasts as long as the clip; a mask is drawn once from the clip's
     * first frame, luma 255 inside the centred circle of radius min(W/2,H/2) and 0 outside with
     * neutral chroma 128, and alphamerge applies it to every frame. The cut clip is scaled to
     * mediaScale by mediaScale, overlaid, shortest=1 ends the output with the clip, and the clip's
     * audio is copied.
     */
    private void mergeImageVideo(String imagePath, String videoPath, String videoScale, String destFilePath) {

        // When editing, filepath is pointed at mStrDBVideoPath so PlayerActivity gets the merged
        // source as "record_videoPath".
        if (isEdited) {
            filepath = mStrDBVideoPath;
        }
        if (is_Media_Edited) {
            isEdited = true;
        }

        // The bubble and the photo view share a parent, so the difference of their X and Y values
        // is the bubble's offset over the photo in screen pixels.
        float xPosition = rlRootRecord.getX();
        float yPosition = rlRootRecord.getY();
        Log.d("06/09", "xPosition: " + xPosition + " :: " + yPosition);
        Log.d("06/09", "ivCroppedImage.getX: " + ivCroppedImage.getX() + " :: " + ivCroppedImage.getY());
        Log.d("06/09", "ivCroppedImage.getWidth: " + ivCroppedImage.getWidth() + " :: " + ivCroppedImage.getHeight());

        Log.d("06/09", "video Height: " + videoView.getHeight() + "ivCroppedImage.height: " + ivCroppedImage.getHeight());

        float finalXPosition = xPosition - ivCroppedImage.getX();
        float finalYPosition = yPosition - ivCroppedImage.getY();

        Log.d("06/09", "final pos: " + finalXPosition + " :: " + finalYPosition);


        Log.d("SD", "Second land");
        Log.d("SD", "" + width);


        Log.i("SD:", cropScale);

        // Scale of the bubble in photo pixels, taken along the photo's narrower side with int
        // arithmetic that truncates before the result becomes a double; a photo view 0 px wide or
        // high throws ArithmeticException here. Example: a portrait photo 1080 wide, shown 540 px
        // wide, with a 300 px bubble gives 1080 × 300 / 540 = 600, so the clip is scaled to 600.0
        // by 600.0.
        double scale = 0.0;
        if (height > width) {
            scale = (width * rlRootRecord.getWidth()) / ivCroppedImage.getWidth();
        } else {
            scale = (height * rlRootRecord.getHeight()) / ivCroppedImage.getHeight();
        }
        Log.d("SD:", "mediaScale: " + scale);
        String mediaScale = String.valueOf(scale);
        Log.d("SD:", "Xposition: " + xPosition);
        Log.d("SD:", "Yposition: " + yPosition);
        // os.arch picks the command variant: armv7l and armv8l leave out -filter_complex_threads
        // 1, while aarch64, any other value and an empty value add it, and the filter chain is
        // otherwise the same.
        String abi = System.getProperty("os.arch");
        Log.i("SD X Y POSITION:-", "X:" + ivCroppedImage.getX() + "Y:" + ivCroppedImage.getY());
        Log.i("SD X Y POSITION:-", "X:" + rlRootRecord.getX() + "Y:" + rlRootRecord.getY());
        String mergeCommand = "";
        if (!abi.equalsIgnoreCase("")) {
            if (abi.equalsIgnoreCase("armv7l")) {
                // The overlay position maps the bubble's screen offset to photo pixels with the
                // ratio width / photo view width on both axes. Example: a 1080-wide photo shown
                // 540 px wide, with the bubble 270 px right and 400 px below the photo's corner,
                // gives x 540.0 and y 800.0.
                mergeCommand = "ffmpeg -loop 1 -i " + imagePath + " -i " + videoPath
                        + " -filter_complex [1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2))"
                        + ";if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask]"
                        + ";[1][mask]alphamerge[cutout];[cutout]scale=" + mediaScale + ":" + mediaScale + "[cir];[0][cir]overlay=x=(" + ((width * (xPosition - ivCroppedImage.getX())) / ivCroppedImage.getWidth()) + "):y=(" + ((width * (yPosition - ivCroppedImage.getY())) / ivCroppedImage.getWidth()) + "):shortest=1[out] -map [out] -map 1:a -preset ultrafast -c:a copy -y " + destFilePath + "";
            } else if (abi.equalsIgnoreCase("aarch64")) {
                mergeCommand = "ffmpeg -loop 1 -i " + imagePath + " -i " + videoPath
                        + " -filter_complex [1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2))"
                        + ";if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask]"
                        + ";[1][mask]alphamerge[cutout];[cutout]scale=" + mediaScale + ":" + mediaScale + "[cir];[0][cir]overlay=x=(" + ((width * (xPosition - ivCroppedImage.getX())) / ivCroppedImage.getWidth()) + "):y=(" + ((width * (yPosition - ivCroppedImage.getY())) / ivCroppedImage.getWidth()) + "):shortest=1[out] -map [out] -map 1:a -preset ultrafast -filter_complex_threads 1 -c:a copy -y " + destFilePath + "";
            } else if (abi.equalsIgnoreCase("armv8l")) {
                mergeCommand = "ffmpeg -loop 1 -i " + imagePath + " -i " + videoPath
                        + " -filter_complex [1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2))"
                        + ";if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask]"
                        + ";[1][mask]alphamerge[cutout];[cutout]scale=" + mediaScale + ":" + mediaScale + "[cir];[0][cir]overlay=x=(" + ((width * (xPosition - ivCroppedImage.getX())) / ivCroppedImage.getWidth()) + "):y=(" + ((width * (yPosition - ivCroppedImage.getY())) / ivCroppedImage.getWidth()) + "):shortest=1[out] -map [out] -map 1:a -preset ultrafast -c:a copy -y " + destFilePath + "";
            } else {
                mergeCommand = "ffmpeg -loop 1 -i " + imagePath + " -i " + videoPath
                        + " -filter_complex [1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2))"
                        + ";if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask]"
                        + ";[1][mask]alphamerge[cutout];[cutout]scale=" + mediaScale + ":" + mediaScale + "[cir];[0][cir]overlay=x=(" + ((width * (xPosition - ivCroppedImage.getX())) / ivCroppedImage.getWidth()) + "):y=(" + ((width * (yPosition - ivCroppedImage.getY())) / ivCroppedImage.getWidth()) + "):shortest=1[out] -map [out] -map 1:a -preset ultrafast -filter_complex_threads 1 -c:a copy -y " + destFilePath + "";
            }
        } else {
            mergeCommand = "ffmpeg -loop 1 -i " + imagePath + " -i " + videoPath
                    + " -filter_complex [1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2))"
                    + ";if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask]"
                    + ";[1][mask]alphamerge[cutout];[cutout]scale=" + mediaScale + ":" + mediaScale + "[cir];[0][cir]overlay=x=(" + ((width * (xPosition - ivCroppedImage.getX())) / ivCroppedImage.getWidth()) + "):y=(" + ((width * (yPosition - ivCroppedImage.getY())) / ivCroppedImage.getWidth()) + "):shortest=1[out] -map [out] -map 1:a -preset ultrafast -filter_complex_threads 1 -c:a copy -y " + destFilePath + "";
        }

        // demoVideoFolder and workFolder name the same folder in the app's external cache; vk.log
        // in it is what the progress thread and the status check read.
        demoVideoFolder = getApplicationContext().getExternalCacheDir() + "/.YadayadaTemp/";
        demoVideoPath = demoVideoFolder + "in.mp4";

        Log.i("ffmpeg4android", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(getApplicationContext()));

        workFolder = getApplicationContext().getExternalCacheDir() + "/.YadayadaTemp/";
        vkLogPath = workFolder + "vk.log";

        // License and demo files are copied from assets when needed; the license check result
        // below is only logged and changes nothing.
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
        GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);

        // check for License
        Log.i("ffmpeg4android", "License check RC: " + GeneralUtils.isLicenseValid(getApplicationContext(), workFolder));
        // isCancled is cleared so a cancel from an earlier run does not suppress this run's
        // result.
        isCancled = false;
        runTranscoding(mergeCommand);
    }



    /**
     * Runs on the worker thread started by runTranscoding and blocks for the whole transcode. A
     * partial wake lock keeps the CPU running meanwhile and is released in finally even when
     * vk.run throws. The status then comes from the validation flag or from vk.log, and the next
     * step is posted to the UI thread.
     */
    private void runTranscodingUsingLoader(String transcodingCommand) {
        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wakeLock.acquire();

        // A new loader per run; storing it in the volatile field lets Cancel and the handler reach
        // this run's loader.
        vk = new LoadJNI();
        try {

            // The command string is converted into the argument form vk.run takes, and the call
            // returns only when the transcode ends or is stopped through fExit.
            vk.run(GeneralUtils.utilConvertToComplex(transcodingCommand), workFolder, getApplicationContext());
            Log.i("ffmpeg4android", "vk.run finished.");
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

        } catch (CommandValidationException e) {
            // A refused command sets the flag read below; any other throwable is only logged, so
            // the status then comes from the log file.
            Log.e("ffmpeg4android", "vk run exeption.", e);
            commandValidationFailedFlag = true;

        } catch (Throwable e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);

        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.i("ffmpeg4android", "Wake lock released");

            } else {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }

        // final so the UI runnable below can capture it.
        final String status;
        if (commandValidationFailedFlag) {
            commandValidationFailedFlag = false;
            status = "Command Validation Failed";

        } else {

            // The status string is read from the ffmpeg log file. Only the exact text "Transcoding
            // Status: Failed" and a refused command are treated as failure, and any other value,
            // including a missing log, goes on to the next step.
            status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }

        // Posted to the UI thread because the follow-up shows toasts, changes window flags and
        // starts activities.
        RecordVideoActivityNew.this.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("SD:", status);
                // The follow-up depends on state: a failure shows where the log is; with the logo
                // removed, or after the watermark pass, PlayerActivity opens unless the run was
                // cancelled; otherwise the merged file goes through extractWaterMarkVideo.
                if (status.equals("Transcoding Status: Failed") || status.equals("Command Validation Failed")) {
                    Toast.makeText(RecordVideoActivityNew.this, "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
                    // The screen stays, so it takes touches again.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else if (isRemoveLogo) {
                    Bundle bundle = new Bundle();
                    // The bundle names the final output, the source recording, the photo, the
                    // media id, the crop ratio and whether the media was edited.
                    bundle.putString("final_out_put_path", mergedImageVideoFilePath);
                    bundle.putString("crop_photoPath", WaterImagePath);
                    bundle.putString("record_videoPath", filepath);
                    bundle.putInt("media_id", mStrMediaID);
                    bundle.putString("photoPath", photoPath);
                    bundle.putString("media_type", "video");
                    bundle.putBoolean("is_edited", isEdited);
                    bundle.putString("cropScale", cropScale);
                    // A cancelled run does not open the player; the flag is cleared so the next
                    // run is not affected.
                    if (!isCancled) {
                        // The player is stopped if playing and then reset to idle before
                        // PlayerActivity starts.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                            mediaPlayer.reset();
                        }

                        startActivity(PlayerActivity.class, bundle, true);
                    } else
                        isCancled = false;
                }
                else if (waterMarkCommand) {
                    Bundle bundle = new Bundle();
                    bundle.putString("final_out_put_path", mergedImageVideoFilePath);
                    bundle.putString("crop_photoPath", WaterImagePath);
                    bundle.putString("record_videoPath", filepath);
                    bundle.putInt("media_id", mStrMediaID);
                    bundle.putString("photoPath", photoPath);
                    bundle.putString("media_type", "video");
                    bundle.putBoolean("is_edited", isEdited);
                    bundle.putString("cropScale", cropScale);
                    Log.i("isCancled",isCancled+"");
                    if (!isCancled) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                            mediaPlayer.reset();
                        }

                        startActivity(PlayerActivity.class, bundle, true);
                    } else
                        isCancled = false;
                }else {
                    // The first successful pass without logo removal feeds its merged file into
                    // the watermark pass as input.
                    extractWaterMarkVideo(mergedImageVideoFilePath);
                }
            }

        });

    }


    /**
     * Starts one transcode: it clears the stop flag left by an earlier cancel, shows a horizontal
     * 0 to 100 progress dialog with a Cancel button, blocks touches on the activity, and runs the
     * command on a worker thread while a second thread feeds progress into the dialog.
     */
    public void runTranscoding(final String transcodingCommand) {

        // Cancel sets the stop flag with stopPro(true); passing false here lets a new run go
        // ahead.
        GeneralUtils.stopPro(false);


        progressdialog = new ProgressDialog(this);

        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog pass to the window behind it, and
        // FLAG_KEEP_SCREEN_ON keeps the display on while the dialog shows.
        progressdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        progressdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The whole activity window stops taking touches from here on, until a failed run clears
        // the flag again or the screen navigates away.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressdialog.setTitle("Please wait...");
        // A null number format hides the numeric progress text under the bar.
        progressdialog.setProgressNumberFormat(null);

        progressdialog.setMax(100);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.setProgress(0);
        // Cancel ends the run and leaves the screen: both dialogs close, isCancled is set, the
        // loader is told to exit, and MainActivity starts while finishAffinity closes this
        // activity and those below it in the task with the same affinity.
        progressdialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        if (progressdialog != null) {
                            progressdialog.dismiss();
                        }
                        // The handler dismisses the dialog and calls fExit again. vk is created
                        // only inside the worker thread, so it is null if Cancel is pressed before
                        // that thread runs; the stop flag below then ends that run.
                        handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                        Log.e("BUTTON_NEGATIVE","True");
                        isCancled = true;
                        if (vk != null)
                            vk.fExit(getApplicationContext());
                        GeneralUtils.stopPro(true);
                        Intent mIntent = new Intent(RecordVideoActivityNew.this, MainActivity.class);
                        startActivity(mIntent);
                        finishAffinity();
                    }
                });
        // A show that throws is only logged, and the run still starts.
        try {
            if (progressdialog != null) {
                progressdialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The worker thread runs the blocking transcode. The progress thread polls the log file
        // every 100 ms while the worker runs, and stops early when progress reaches exactly 100.
        Thread workerThread = new Thread() {
            // The dialog of this pass, which the finished message names.
            final ProgressDialog dialog = progressdialog;

            public void run() {
                try {
                    Log.d("ffmpeg4android", "Worker started");
                    runTranscodingUsingLoader(transcodingCommand);
                    handler.obtainMessage(FINISHED_TRANSCODING_MSG, dialog).sendToTarget();

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        };

        Thread progressThread = new Thread() {
            // Reads vkLogPath when the thread object is created, so mergeImageVideo must have set
            // the path before the first run.
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            public void run() {
                Log.d("ffmpeg4android", "Progress update started");
                try {
                    while (workerThread.isAlive()) {
                        sleep(100);
                        int progress = pc.calcProgress();
                        // A progress value of 0 means nothing has been parsed yet. Values from 1
                        // to 99 update the bar, and 100 ends polling. If the log never reports
                        // 100, polling ends with the transcode.
                        if ((progress != 0) && (progress < 100)) {
                            if (progressdialog != null) {
                                progressdialog.setProgress(progress);
                            }
                        } else if (progress == 100) {
                            Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                            pc.initCalcParamsForNextInter();
                            break;

                        }

                    }

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        };
        // The worker starts first, and the progress loop runs only while the worker is alive.
        workerThread.start();
        progressThread.start();
    }


    /**
     * Request 200 is RemoveMarkActivity; on RESULT_OK the preference is read again and the
     * watermark view hidden when removal is on, while a false value leaves the view as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 200 && resultCode == RESULT_OK) {
            isRemoveLogo = Pref.getValueboolean(mContext, "removeLogo", false);

            if (isRemoveLogo) {
                ivWaterMark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the white logo mipmap as watermark.png in the root of external storage, overwriting
     * any earlier copy, and returns its path; a failed write is only logged and the path is
     * returned either way. PNG output ignores the quality value 100.
     */
    String getWaterMarkImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_white_one);
        File sdCard = Environment.getExternalStorageDirectory();

        File imageFile = new File(sdCard, "watermark.png");

        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sdCard = Environment.getExternalStorageDirectory();
        String lImagePath = sdCard.getAbsolutePath().toString() + "/watermark.png";
        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + lImagePath);
        File f = new File(lImagePath);
        if (!f.exists()) {
            Log.e("file", "no image file at location :" + lImagePath);
        }

        return lImagePath;
    }


    /**
     * Same steps as getWaterMarkImage for the new_project_two drawable, written as circle.png.
     */
    String getCircleImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_project_two);
        File sdCard = Environment.getExternalStorageDirectory();

        File imageFile = new File(sdCard, "circle.png");

        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sdCard = Environment.getExternalStorageDirectory();
        String lImagePath = sdCard.getAbsolutePath().toString() + "/circle.png";
        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + lImagePath);
        File f = new File(lImagePath);
        if (!f.exists()) {
            Log.e("file", "no image file at location :" + lImagePath);
        }

        return lImagePath;
    }

    /**
     * Same steps as getWaterMarkImage for the trans drawable, written as transparent.png.
     */
    String getTransImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trans);
        File sdCard = Environment.getExternalStorageDirectory();

        File imageFile = new File(sdCard, "transparent.png");

        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sdCard = Environment.getExternalStorageDirectory();
        String lImagePath = sdCard.getAbsolutePath().toString() + "/transparent.png";
        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + lImagePath);
        File f = new File(lImagePath);
        if (!f.exists()) {
            Log.e("file", "no image file at location :" + lImagePath);
        }

        return lImagePath;
    }


    /**
     * Time of the last ACTION_UP, 0 before the first one; onTouch compares the next up with it to
     * detect a quick double tap.
     */
    private long startTimeMove;

    /**
     * Drags, resizes, rotates or hides a view placed in a FrameLayout by editing its layout
     * params, which it casts to FrameLayout.LayoutParams. The camera is released on touch down and
     * built again on touch up.
     */
    public boolean onTouch(final View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        int numberOfPointers = event.getPointerCount();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Example: touching at raw X 500 on a view whose leftMargin is 120 stores
                // Position_X 380; moving to raw X 650 then sets leftMargin 650 − 380 = 270, so the
                // view follows the finger.
                Position_X = X - lParams.leftMargin;
                Position_Y = Y - lParams.topMargin;
                Log.d("TAG", "ACTION_DOWN: " + Position_X + " :: " + Position_Y);
                releaseCamera();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("TAG", "ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d("TAG", "ACTION_POINTER_UP");
                break;
            case MotionEvent.ACTION_UP:
                setUpCamera();
                // The first up only records its time; any later up within 200 ms of the previous
                // up asks whether to hide the view, and each up restarts the 200 ms window.
                if (startTimeMove == 0) {
                    startTimeMove = System.currentTimeMillis();
                } else {
                    long timeNow = System.currentTimeMillis();
                    if (timeNow - startTimeMove < 200) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Are you sure you want to delete this?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                view.setVisibility(View.GONE);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                    startTimeMove = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:


                if (numberOfPointers == 1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                    layoutParams.leftMargin = X - Position_X;
                    layoutParams.topMargin = Y - Position_Y;

                    layoutParams.rightMargin = -500;
                    layoutParams.bottomMargin = -500;
                    view.setLayoutParams(layoutParams);
                    Log.d("TAG", "ACTION_MOVE: 1: " + layoutParams.leftMargin + " :: " + layoutParams.topMargin);
                }

                // With two fingers, width and height become the stored offset plus the first
                // finger's position inside the view.
                if (numberOfPointers == 2) {
                    FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams1.width = Position_X + (int) event.getX();
                    layoutParams1.height = Position_Y + (int) event.getY();

                    view.setLayoutParams(layoutParams1);
                    Log.d("TAG", "ACTION_MOVE: 2: " + Position_X + " :: " + Position_Y);

                }

                // Three-finger move rotates the view step by step
                if (numberOfPointers == 3) {
                    view.setRotation(view.getRotation() + 10f);
                }

                break;
        }

        // The parent is invalidated after every event, and returning true keeps the rest of the
        // gesture coming to this method.
        frameLayout.invalidate();
        return true;
    }


    /**
     * Shows the drag tutorial once, circling the bubble, and closes the getIntentData progress
     * dialog when it appears. Tapping its text or either OK button saves "videoDragCoachMark" so
     * it is not shown again, and chains to the watermark tutorial unless unlimitedEdition is on or
     * that tutorial was already seen.
     */
    private void coachMarkVideoDrag() {

        // The focus y is the marker view's y plus a dimen picked by photo shape, margin_135 for
        // square, margin_150 for landscape and margin_140 for portrait; x is the marker's x plus
        // half the bubble width, which is also the radius.
        int y = 0;
        if (height == width) {
            y = (int) (extraView.getY() + getResources().getDimensionPixelSize(R.dimen.margin_135));
        } else if (width > height) {
            y = (int) (extraView.getY() + getResources().getDimensionPixelSize(R.dimen.margin_150));
        } else {
            y = (int) (extraView.getY() + getResources().getDimensionPixelSize(R.dimen.margin_140));
        }
        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("")
                .focusCircleAtPosition((int) (extraView.getX() + (rlRootRecord.getWidth() / 2)), y, rlRootRecord.getWidth() / 2)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_video_drag, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        LinearLayout llMain = view.findViewById(R.id.llMain);
                        LinearLayout llMainReverse = view.findViewById(R.id.llMainReverse);
                        RelativeLayout frame_circle = view.findViewById(R.id.frame_circle);
                        frame_circle.setVisibility(View.INVISIBLE);
                        // Posted with no delay, so this runs after the inflation callback returns;
                        // the circle stays hidden until then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressUtils.dismissProgressDialog();
                                frame_circle.setVisibility(View.VISIBLE);

                                // The text block is placed by photo shape: portrait puts it above
                                // the bubble, landscape shows the reverse block below it instead,
                                // and square puts it above by the bubble height plus margin_20.
                                if (height > width) {
                                    llMain.setY(rlRootRecord.getY() - llMain.getHeight() + getResources().getDimensionPixelSize(R.dimen.margin_50));
                                } else if (height < width) {
                                    llMainReverse.setY((int) (rlRootRecord.getY() + (rlRootRecord.getHeight() * 2 - (getResources().getDimensionPixelSize(R.dimen.margin_20)))));
                                    llMain.setVisibility(View.INVISIBLE);
                                    llMainReverse.setVisibility(View.VISIBLE);
                                } else {
                                    llMain.setY(rlRootRecord.getY() - (rlRootRecord.getHeight() + getResources().getDimensionPixelSize(R.dimen.margin_20)));
                                }
                                view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("videoDragCoachMark", true);
                                        // commit writes synchronously, so the flag is stored
                                        // before the watermark tutorial opens.
                                        editor.commit();
                                        if (!unlimitedEdition && !pref.getBoolean("removeMarkCoachMark", false))
                                            coachMark(ivWaterMark);
                                    }
                                });
                                view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("videoDragCoachMark", true);
                                        editor.commit();
                                        if (!unlimitedEdition && !pref.getBoolean("removeMarkCoachMark", false))
                                            coachMark(ivWaterMark);
                                    }
                                });
                                view.findViewById(R.id.button_ok_reverse).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("videoDragCoachMark", true);
                                        editor.commit();
                                        if (!unlimitedEdition && !pref.getBoolean("removeMarkCoachMark", false))
                                            coachMark(ivWaterMark);
                                    }
                                });
                            }
                        }, 0);
                    }
                })
                .closeOnTouch(false)
                .build();
        fancyShowCaseView.show();
    }

    /**
     * Shows the watermark tutorial circled around the watermark view; tapping its text or OK saves
     * "removeMarkCoachMark" so it does not appear again.
     */
    private void coachMark(ImageView ivWaterMark) {
        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("")
                .focusShape(FocusShape.CIRCLE)
                .focusCircleAtPosition((int) (ivWaterMark.getX() + getResources().getDimensionPixelSize(R.dimen.margin_20)), (int) (ivWaterMark.getY() + getResources().getDimensionPixelSize(R.dimen.margin_95)), (int) (ivWaterMark.getWidth() / 1.5))
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_created, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        LinearLayout llMain = view.findViewById(R.id.llMain);
                        RelativeLayout frame_circle = view.findViewById(R.id.frame_circle);
                        frame_circle.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                progressUtils.dismissProgressDialog();
                                frame_circle.setVisibility(View.VISIBLE);
                                // The text block is placed above and to the left of the watermark,
                                // with its own height used for both offsets.
                                llMain.setY(ivWaterMark.getY() - (llMain.getHeight() - getResources().getDimensionPixelSize(R.dimen.margin_50)));
                                llMain.setX(ivWaterMark.getX() - (llMain.getHeight() - getResources().getDimensionPixelSize(R.dimen.margin_10)));


                                llMain.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("removeMarkCoachMark", true);
                                        editor.commit();
                                    }
                                });
                                view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("removeMarkCoachMark", true);
                                        editor.commit();
                                    }
                                });
                            }
                        }, 0);
                    }
                })
                .closeOnTouch(false)
                .build();
        fancyShowCaseView.show();
    }

    /**
     * On success, waterMarkDone false adds a watermark, and true opens the player directly.
     */
    @Override
    public void onResult(boolean failed, boolean waterMarkDone) {
        String msg;
        // A failure is only logged here; nothing on screen changes.
        if (failed) {
            msg = "Command Vaidation Failed";
        } else {
            msg = "Command Vaidation true";
            if (!waterMarkDone) {
                extractWaterMarkVideo(mergedImageVideoFilePath);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("final_out_put_path", mergedImageVideoFilePath);
                bundle.putString("crop_photoPath", WaterImagePath);
                bundle.putString("record_videoPath", filepath);
                bundle.putInt("media_id", mStrMediaID);
                bundle.putString("photoPath", photoPath);
                bundle.putString("media_type", "video");
                bundle.putBoolean("is_edited", isEdited);
                bundle.putString("cropScale", cropScale);
                startActivity(PlayerActivity.class, bundle, true);
            }
        }
        Log.i("SD:", msg);
    }

    /**
     * Second pass: overlays the watermark PNG, scaled to the watermark view's on-screen size, 25
     * px from the right and bottom edges of the merged video and with the audio copied, into a new
     * minute-stamped file that replaces mergedImageVideoFilePath. waterMarkCommand is set first so
     * the result handler opens PlayerActivity after this pass.
     */
    private void extractWaterMarkVideo(String videoPath) {
        waterMarkCommand= true;
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        File sdCard = Environment.getExternalStorageDirectory();
        String mergedFileName = "YADA_YADA_Narrated_Photo_2" + timeStamp;
        File dir = new File(sdCard, "/.YadayadaTemp/YadaYadaRecordingTemp/");
        dir.mkdirs();
        File outFile = new File(dir, mergedFileName + ".mp4");
        mergedImageVideoFilePath = outFile.getAbsolutePath();
        mergedImageVideoFileName = mergedFileName;

        // On-screen size of the watermark view in pixels, used as the overlay size in the command.
        int w = ivWaterMark.getWidth();
        int h = ivWaterMark.getHeight();

        Log.i("SD:", "WIDTH:" + w);
        Log.i("SD:", "HEIGHT:" + h);
        String watermarkCmd = "";
        // Every branch builds the same command and differs only in what it logs.
        if (cropScale.equals("1080:1920")) {
            Log.i("SD:", "InstaStoryOne:");
            watermarkCmd = "ffmpeg -i " + videoPath + " -i " + getWaterMarkImage() + " -filter_complex [1:v]scale=" + w + ":" + h + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + mergedImageVideoFilePath;
        } else if (cropScale.equals("1080:1350")) {
            Log.i("SD:", "Another:");
            watermarkCmd = "ffmpeg -i " + videoPath + " -i " + getWaterMarkImage() + " -filter_complex [1:v]scale=" + w + ":" + h + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + mergedImageVideoFilePath;
        } else if (cropScale.equals("1080:1920")) {
            Log.i("SD:", "Another:");
            watermarkCmd = "ffmpeg -i " + videoPath + " -i " + getWaterMarkImage() + " -filter_complex [1:v]scale=" + w + ":" + h + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + mergedImageVideoFilePath;
        } else if (cropScale.equals("1080:1350")) {
            Log.i("SD:", "Another:");
            watermarkCmd = "ffmpeg -i " + videoPath + " -i " + getWaterMarkImage() + " -filter_complex [1:v]scale=" + w + ":" + h + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + mergedImageVideoFilePath;
        } else if (cropScale.equals("1200:1200")) {
            Log.i("SD:", "Another:");
            watermarkCmd = "ffmpeg -i " + videoPath + " -i " + getWaterMarkImage() + " -filter_complex [1:v]scale=" + w + ":" + h + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + mergedImageVideoFilePath;
        } else if (height > width) {
            Log.i("SD:", "InstaStoryTwo:");
            watermarkCmd = "ffmpeg -i " + videoPath + " -i " + getWaterMarkImage() + " -filter_complex [1:v]scale=" + w + ":" + h + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + mergedImageVideoFilePath;
        } else {
            Log.i("SD:", "Another:");
            watermarkCmd = "ffmpeg -i " + videoPath + " -i " + getWaterMarkImage() + " -filter_complex [1:v]scale=" + w + ":" + h + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + mergedImageVideoFilePath;
        }
        // Runs with a new progress dialog, and vkLogPath is reused from the merge pass.
        runTranscoding(watermarkCmd);
        Log.i(TAG, "FinalPath:-" + outFile.getAbsolutePath());


    }


    /**
     * Releases the recorder when one exists, then the player and mrec; the clock's callbacks are
     * removed only inside the recorder check.
     */
    @Override
    protected void onDestroy() {
        Log.i("SD", "onDestroy");
        super.onDestroy();
        if (cameraRecorder != null) {
            cameraRecorder.stop();
            cameraRecorder.release();
            customHandler.removeCallbacks(updateTimerThread);
        }
        mediaPlayer.release();
        mrec.release();
    }

    /**
     * Asks before leaving; Yes sets is_backPressed before finish so a recording completing during
     * teardown is not exported, and No clears it.
     */
    @Override
    public void onBackPressed() {
        AlertUtils.showConfirmAlertYesNo(RecordVideoActivityNew.this, getString(R.string.alert_lost_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        is_backPressed = true;
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        is_backPressed = false;
                        dialog.dismiss();
                    }
                });
    }
}
