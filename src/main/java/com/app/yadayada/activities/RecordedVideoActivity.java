package com.app.yadayada.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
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
import com.app.yadayada.utils.OnDragTouchListener;
import com.app.yadayada.utils.Pref;
import com.app.yadayada.utils.ProgressUtils;
import com.app.yadayada.utils.VideoSurfaceView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

/**
 * The activity is its own click listener for Next, its own touch listener and its own
 * FFMPEGResultRecieverInterface; initView also stores that last role in resultRecieverInterface.
 */
public class RecordedVideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, FFMPEGResultRecieverInterface {


    private static final String TAG = RecordedVideoActivity.class.getSimpleName();
    /**
     * Public and static, so it belongs to the class rather than to one screen; within this class
     * it is only set, to true, by the transcode dialog's Cancel handler.
     */
    public static boolean isStop;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private SharedPreferences pref;
    private Button btnNext;
    private RelativeLayout frameLayout;
    private ImageView ivCroppedImage;
    private ImageView ivPlayRecordVideo;
    private ImageView ivStopRecordVideo;
    private ImageView ivWaterMark;
    private TextView txtVideoRecordTime;
    private boolean isRecording;
    /**
     * Created along with the activity. The stop button's recording branch stops it, releases it
     * and sets it to null, and onDestroy releases it.
     */
    public MediaRecorder mrec = new MediaRecorder();
    private int mStrVideoDuration;
    private VideoSurfaceView mVideoSurfaceView;
    int seconds = 599;
    private VideoSurfaceView videoView;
    private String mStrVideoPath;
    private String mStrVideoScale;
    private String photoPath;
    /**
     * Read from the "is_edited" extra (default false) and only forwarded in the bundle handed to
     * PlayerActivity.
     */
    private boolean is_edited;
    private String waterImagePath;
    private int choice = 0;
    private long startTime = 0;
    private Handler customHandler = new Handler();
    private String mergedImageRecordedFilePath;
    private String mergedImageRecordedFileName;
    /**
     * Read from the "media_id" extra with a default of 0, then forwarded to PlayerActivity and
     * logged.
     */
    private int mediaID;
    private ProgressDialog progressDialog;
    private MediaPlayer mediaPlayer;
    private String cropScale;
    private Uri uri;
    private long startTimeMove;
    /**
     * Mirrors the "removeLogo" preference, read in initView and again when RemoveMarkActivity
     * returns. When true, the watermark icon is hidden and a successful merge goes straight to
     * PlayerActivity with no watermark pass.
     */
    private boolean isRemoveLogo = false;
    /**
     * Offsets between the finger's raw position and the view's left and top margins, recorded on
     * ACTION_DOWN in onTouch and reused on every later move of the same gesture.
     */
    private int Position_X;
    private int Position_Y;
    /**
     * Pixel size of the decoded photo, set in the Glide callback and 0 until then. Every portrait,
     * landscape or square decision, and the photo-space coordinates in the merge command, are
     * taken from these two values.
     */
    private int height, width;
    private MediaController mediaController;
    /**
     * True only right after getIntentData gives the player its file. In that state the prepared
     * listener from onResume does not auto-play; onPause clears it when it pauses a playing clip.
     */
    private boolean isVideoLoadFirstTime = false;
    private int cropVideoWidth, cropVideoHeight;
    private FFMPEGResultRecieverInterface resultRecieverInterface;
    private boolean unlimitedEdition;
    private FancyShowCaseView fancyShowCaseView;
    /**
     * Set on the worker thread when the loader refuses the command, then read and cleared on that
     * same thread straight after the run.
     */
    private boolean commandValidationFailedFlag = false;
    /**
     * Chooses the outcome of a successful pass when the logo is kept: false means the merge just
     * finished and the watermark pass must follow, true means the watermark pass has been started.
     */
    private boolean waterMarkCommand = false;
    /**
     * Time of the last accepted Next tap on the elapsedRealtime clock, used to ignore repeat taps
     * for five seconds.
     */
    private long mLastClickTime = 0;
    /**
     * What codes for handler: -1 asks it to dismiss the current dialog and stop the native run, 0
     * reports a finished pass.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;
    private String rotation;
    private String scale;
    private String scaleWidth;
    private String scaleHeight;
    private String cropScaleHeight;
    /**
     * Set by the Cancel button. A pass that completes afterwards reads it, skips opening
     * PlayerActivity, and clears it.
     */
    private boolean isCancled;
    /**
     * Assigned on the worker thread and read by the Cancel handler and handler on the main thread;
     * volatile makes the worker's write visible to those readers.
     */
    volatile LoadJNI vk;
    /**
     * workFolder and demoVideoFolder are set to the same folder under the external cache dir in
     * meregeImageVideo; vkLogPath is vk.log inside it.
     */
    String workFolder = null;
    String demoVideoFolder = null;
    String demoVideoPath = null;
    String vkLogPath = null;

    /**
     * Created in a field initializer, so it is bound to the main thread's Looper and its
     * handleMessage runs on the UI thread, where dismissing dialogs is allowed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message m) {
            Log.i("ffmpeg4android", "Handler got message");
            if (progressdialog != null) {
                // A finished message carries the dialog of its own pass: by the time it is handled,
                // the watermark pass may already show a dialog of its own, which stays.
                ((ProgressDialog) (m.obj != null ? m.obj : progressdialog)).dismiss();

                // fExit is called only for the cancel message, and only while a progress dialog
                // and the loader exist. The finished message just closes the dialog.
                if (m.what == STOP_TRANSCODING_MSG && vk != null) {
                    Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                    vk.fExit(getApplicationContext());
                }
            }
        }
    };
    Handler prograssHandler = new Handler();
    int status = 0;
    private RelativeLayout rlRootRecord;
    private File optFile;
    private Thread workerThread;
    private Thread progressThread;
    /**
     * Dialog of the current transcode pass, replaced by each runTranscoding call. The handler, the
     * progress thread and onResult all read this field, so they always see the newest pass's
     * dialog.
     */
    ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ((TextView) findViewById(R.id.txt_toolbar_name)).setText(getResources().getString(R.string.title_recorded_video));
        // Both toolbar buttons go through onBackPressed, so leaving from either one first asks for
        // confirmation.
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(mContext.getPackageName(), "Back clicked");
                onBackPressed();
            }
        });
        findViewById(R.id.iv_toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initView ends by calling getIntentData, so the photo load and the player setup both
        // start here in onCreate.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (videoView != null) {
            if (!TextUtils.isEmpty(mStrVideoPath)) {
                if (!TextUtils.isEmpty(mStrVideoPath)) {
                    if (mediaPlayer != null) {

                        // Only registers a listener and does not prepare or start the player
                        // itself. When the player later reports prepared, playback starts with the
                        // pause icon shown, unless isVideoLoadFirstTime is still true from the
                        // first load in getIntentData.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                if (!isVideoLoadFirstTime) {
                                    ivPlayRecordVideo.setVisibility(View.GONE);
                                    ivStopRecordVideo.setVisibility(View.VISIBLE);
                                    ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                                    mp.start();
                                    // Aspect ratio is computed in float so it is not cut to an
                                    // integer; a 1280x720 clip gives 1280 / 720, about 1.78.
                                    videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                                }

                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (videoView != null) {
            // This guard checks videoView, yet uses mediaPlayer, which initView always creates and
            // a failed load only resets.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Clearing the flag lets the listener from onResume start playback the next time
                // the player is prepared.
                isVideoLoadFirstTime = false;
            }
        }
        // These run whether or not anything was playing, so the screen always comes back showing
        // play and hiding pause.
        ivPlayRecordVideo.setVisibility(View.VISIBLE);
        ivStopRecordVideo.setVisibility(View.INVISIBLE);
    }

    /**
     * Views, dialogs and the MediaPlayer must all be set up before the last call here,
     * getIntentData, which uses progressUtils, pref, videoView and mediaPlayer.
     */
    private void initView() {
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        progressUtils = new ProgressUtils(this);
        btnNext = findViewById(R.id.btn_record_video_next);
        frameLayout = findViewById(R.id.frameLayout);
        ivCroppedImage = findViewById(R.id.img_record_video_cropped_image);
        ivPlayRecordVideo = findViewById(R.id.ivPlayRecordVideo);
        ivStopRecordVideo = findViewById(R.id.ivStopRecordVideo);
        txtVideoRecordTime = findViewById(R.id.txtVideoRecordTime);
        videoView = findViewById(R.id.videoView);
        ivWaterMark = findViewById(R.id.img_watermark);
        // This dialog is not the transcode dialog: that one is progressdialog, built anew by
        // runTranscoding on every pass.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        resultRecieverInterface = this;
        mediaPlayer = new MediaPlayer();
        mVideoSurfaceView = new VideoSurfaceView(RecordedVideoActivity.this);
        // OnDragTouchListener moves videoView and is given ivCroppedImage as well; its start and
        // end callbacks do nothing here. Wherever the drag leaves the view is the position
        // meregeImageVideo reads when Next is tapped.
        videoView.setOnTouchListener(new OnDragTouchListener(videoView, ivCroppedImage, new OnDragTouchListener.OnDragActionListener() {
            @Override
            public void onDragStart(View view) {
            }

            @Override
            public void onDragEnd(View view) {
            }
        }, true));

        // A saved "removeLogo" choice hides the watermark icon before the user sees it.
        isRemoveLogo = Pref.getValueboolean(mContext, "removeLogo", false);
        if (isRemoveLogo) {
            ivWaterMark.setVisibility(View.GONE);
        }
        ivWaterMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RemoveMarkActivity.class);
                // Request code 200 is the one onActivityResult checks before it re-reads the
                // "removeLogo" preference.
                startActivityForResult(intent, 200);
            }
        });

        ivPlayRecordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setVisibility(View.VISIBLE);
                try {
                    // reset puts the player back in its idle state, the only state in which
                    // MediaPlayer accepts setDataSource, so a replay after stop, completion or an
                    // earlier failure can load the file again.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mStrVideoPath);
                    // Replaces any listener set by onResume, so a prepare started from this button
                    // always starts playback.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            mp.start();
                            videoView.setVideoAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                        }
                    });
                    videoView.setMediaPlayer(mediaPlayer);
                } catch (IOException e) {
                    e.printStackTrace();
                    // reset, not release: this player stays in use for later taps and onPause.
                    mediaPlayer.reset();
                }
                ivStopRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                ivPlayRecordVideo.setVisibility(View.GONE);
                ivStopRecordVideo.setVisibility(View.VISIBLE);
                // The record-time text is hidden during playback and nothing in this listener
                // shows it again.
                txtVideoRecordTime.setVisibility(View.INVISIBLE);
            }
        });

        ivStopRecordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // isRecording selects the role of this button: while recording it ends the
                // recording and loads that file for playback; otherwise it stops playback.
                if (isRecording) {
                    isRecording = false;
                    mrec.stop();
                    mrec.release();
                    mrec = null;
                    ivStopRecordVideo.setVisibility(View.GONE);
                    ivPlayRecordVideo.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    txtVideoRecordTime.setText(getResources().getString(R.string.title_rerecord));
                    txtVideoRecordTime.setTextColor(getResources().getColor(R.color.txtRed));
                    ivPlayRecordVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    try {
                        // Unlike the play button, no reset comes before setDataSource here, so
                        // this path relies on the player still being idle.
                        mediaPlayer.setDataSource(mStrVideoPath);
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
                } else {
                    // stop rather than pause, so the next tap on play resets the player and loads
                    // the file again from the start.
                    mediaPlayer.stop();
                    ivPlayRecordVideo.setVisibility(View.VISIBLE);
                    ivStopRecordVideo.setVisibility(View.GONE);
                }
            }
        });

        getIntentData();
        clickListeners();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Other request codes, or a result other than RESULT_OK, are ignored. This only ever hides
        // the icon and never shows it again.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            isRemoveLogo = Pref.getValueboolean(mContext, "removeLogo", false);
            if (isRemoveLogo) {
                ivWaterMark.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The focus point is the view's position plus fixed dimension offsets, picked by the same
     * square, portrait or landscape split on the photo's size that getIntentData uses to size the
     * video view.
     */
    private void coachMarkVideoDrag(VideoSurfaceView view) {
        int x1, y1;
        if (height == width) {
            x1 = (int) (view.getX() + getResources().getDimensionPixelSize(R.dimen.margin_46));
            y1 = (int) ((view.getY() + getResources().getDimensionPixelSize(R.dimen.margin_134)));
        } else if (height > width) {
            x1 = (int) (view.getX() + getResources().getDimensionPixelSize(R.dimen.margin_38));
            y1 = (int) (view.getY() + getResources().getDimensionPixelSize(R.dimen.margin_120));
        } else {
            x1 = (int) (view.getX() + getResources().getDimensionPixelSize(R.dimen.margin_32));
            y1 = (int) (view.getY() + getResources().getDimensionPixelSize(R.dimen.margin_114));
        }

        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .focusCircleAtPosition(x1, y1, view.getWidth() / 2)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_video_drag, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        LinearLayout llMain = view.findViewById(R.id.llMain);
                        RelativeLayout frame_circle = view.findViewById(R.id.frame_circle);
                        frame_circle.setVisibility(View.INVISIBLE);
                        // Posting the body with no delay runs it in a later main-thread message,
                        // after onViewInflated has returned. This is also where the please-wait
                        // progress from getIntentData is dismissed when the coach mark comes up.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressUtils.dismissProgressDialog();
                                frame_circle.setVisibility(View.VISIBLE);
                                // Tapping the panel and tapping OK do the same thing: close the
                                // overlay, store the seen flag, then chain to the watermark coach
                                // mark unless the unlimited edition is on or that mark was already
                                // seen.
                                view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("videoDragCoachMark", true);
                                        // commit writes to disk at once on the main thread, so the
                                        // flag is stored before the next coach mark starts.
                                        editor.commit();
                                        if (!unlimitedEdition) {
                                            if (!pref.getBoolean("removeMarkCoachMark", false)) {
                                                coachMark(ivWaterMark);
                                            }
                                        }

                                    }
                                });
                                // Same effect as tapping the panel above.
                                view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("videoDragCoachMark", true);
                                        editor.commit();

                                        if (!unlimitedEdition) {
                                            if (!pref.getBoolean("removeMarkCoachMark", false)) {
                                                coachMark(ivWaterMark);
                                            }
                                        }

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
     * Highlights the watermark icon with a circle whose radius is its width divided by 1.5; for a
     * 60 px wide icon that is 40 px.
     */
    private void coachMark(ImageView ivWaterMark) {

        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("")
                .focusShape(FocusShape.CIRCLE)
                .focusCircleAtPosition((int) (ivWaterMark.getX() + getResources().getDimensionPixelSize(R.dimen.margin_20)), (int) (ivWaterMark.getY() + getResources().getDimensionPixelSize(R.dimen.margin_95)), (int) (ivWaterMark.getWidth() / (1.5)))
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_created, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        final LinearLayout llMain = view.findViewById(R.id.llMain);
                        RelativeLayout frame_circle = view.findViewById(R.id.frame_circle);
                        frame_circle.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressUtils.dismissProgressDialog();
                                frame_circle.setVisibility(View.VISIBLE);
                                // Both coordinates subtract the panel's own height, less a margin,
                                // from the icon's position. The height is read inside the posted
                                // runnable rather than straight in onViewInflated.
                                llMain.setY(ivWaterMark.getY() - (llMain.getHeight() - getResources().getDimensionPixelSize(R.dimen.margin_50)));
                                llMain.setX(ivWaterMark.getX() - (llMain.getHeight() - getResources().getDimensionPixelSize(R.dimen.margin_10)));

                                llMain.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fancyShowCaseView.removeView();
                                        SharedPreferences.Editor editor = pref.edit();
                                        // Once stored, this flag stops coachMarkVideoDrag from
                                        // chaining to this mark again.
                                        editor.putBoolean("removeMarkCoachMark", true);
                                        editor.commit();
                                    }
                                });
                                view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The activity finishes only through the Yes button; No
        // just closes the dialog.
        AlertUtils.showConfirmAlertYesNo(this, getString(R.string.alert_lost_data), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if User wants to cancel without saving
                dialog.dismiss();
                RecordedVideoActivity.this.finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        mrec.release();

    }

    private void getIntentData() {
        // Each ending branch below dismisses this progress. After a good load it stays up until
        // the drag coach mark appears, if that mark has not been seen yet.
        progressUtils.showProgressDialog(getString(R.string.please_wait));

        if (getIntent().getExtras() != null) {
            // The unlimited-edition flag is read only when extras exist. It decides whether the
            // watermark coach mark is chained after the drag one.
            unlimitedEdition = Pref.getValueboolean(mContext, "unlimited_edition",
                    false);
            photoPath = getIntent().getStringExtra("photoPath");
            mStrVideoPath = getIntent().getStringExtra("videoPath");
            cropScale = getIntent().getStringExtra("cropScale");
            mediaID = getIntent().getIntExtra("media_id", 0);
            is_edited = getIntent().getBooleanExtra("is_edited", false);
            Log.i(TAG, "cropScale" + cropScale);
            Log.i(TAG, "media_id" + mediaID);


            // cropScale must be two integers joined by a colon: "1080:1350" gives width 1080 and
            // height 1350. A missing extra or another format throws here.
            String[] parts = cropScale.split(":");

            cropVideoWidth = Integer.parseInt(parts[0]);
            cropVideoHeight = Integer.parseInt(parts[1]);

            if (!TextUtils.isEmpty(photoPath)) {
                // The full-size bitmap is decoded on the main thread. A null result, meaning the
                // file could not be decoded, leads to the same alert as a missing path.
                final Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if (bitmap != null) {
                    // Glide is given the decoded Bitmap object itself. The listener returns false,
                    // so Glide still puts the image into ivCroppedImage after the callback.
                    Glide.with(this).asBitmap().load(bitmap).listener(new RequestListener<Bitmap>() {


                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            // Size comes from the bitmap decoded above, not from the resource
                            // Glide hands back.
                            height = bitmap.getHeight();
                            width = bitmap.getWidth();
                            if (width > height) {
                                ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            } else if (width < height) {
                                // For 1080:1350 the image view gets an explicit pixel size: ratio
                                // = width / height and the new width = height * ratio, so a
                                // 1080x1350 bitmap gives ratio 0.8 and 1350 * 0.8 = 1080, its own
                                // size, drawn with FIT_XY.
                                if (!cropScale.equals("1080:1350")) {
                                    ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                } else {
                                    float ratio = (float) width / (float) height;
                                    float recalculatedSDWidth = height * ratio;

                                    Log.i("SD PORTRAIT", width + " " + height);
                                    Log.i("SD aspect:", ratio + " " + recalculatedSDWidth);

                                    ivCroppedImage.getLayoutParams().height = height;
                                    ivCroppedImage.getLayoutParams().width = (int) recalculatedSDWidth;
                                    ivCroppedImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                }
                            } else {
                                ivCroppedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                ivCroppedImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                            ivCroppedImage.requestLayout();
                            // The overlay's side length steps down with the photo's shape: square
                            // photos get margin_100, portrait margin_75, landscape margin_70.
                            if (height == width) {
                                videoView.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                                videoView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.margin_100);
                            } else if (height > width) {
                                videoView.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                                videoView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.margin_75);
                            } else {
                                videoView.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                                videoView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.margin_70);
                            }


                            if (width > height) {
                                videoView.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.corner_radius_Land));
                                Log.i("SD:", "VideoView:-Land");
                            } else if (height > width) {
                                videoView.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.corner_radius_Port));
                                Log.i("SD:", "VideoView:-PORT");
                            } else if (width == height) {
                                videoView.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.corner_radius_Sqare));
                                Log.i("SD:", "VideoView:-Squre");
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(mContext, "com.app.yadayada.fileprovider", new File(mStrVideoPath));
                            } else {
                                uri = Uri.fromFile(new File(mStrVideoPath));
                            }
                            try {
                                // Only a successful setDataSource marks the first load. On
                                // IOException the player is reset and isVideoLoadFirstTime stays
                                // as it was.
                                mediaPlayer.setDataSource(mStrVideoPath);
                                videoView.setMediaPlayer(mediaPlayer);
                                isVideoLoadFirstTime = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mediaPlayer.reset();
                            }
                            videoView.requestFocus();
                            // Seeks to 1 ms so the player is at the clip's start before any
                            // playback.
                            mediaPlayer.seekTo(1);
                            txtVideoRecordTime.setVisibility(View.INVISIBLE);
                            mediaController = new MediaController(mContext);
                            mediaController.setAnchorView(videoView);
                            // When playback ends, the buttons swap back to play so the next tap
                            // reloads the clip through the play listener.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    ivStopRecordVideo.setVisibility(View.GONE);
                                    ivPlayRecordVideo.setVisibility(View.VISIBLE);
                                }
                            });
                            // A first-time user sees the drag coach mark 2000 ms later; its
                            // callback then dismisses the progress. Otherwise the progress is
                            // dismissed at once.
                            if (!pref.getBoolean("videoDragCoachMark", false)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        coachMarkVideoDrag(videoView);
                                    }
                                }, 2000);

                            } else {
                                progressUtils.dismissProgressDialog();
                            }
                            // Returning false lets Glide go on and set the image into
                            // ivCroppedImage.
                            return false;
                        }

                        // Returning false leaves load failures to Glide's own handling of the
                        // target.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(ivCroppedImage);


                } else {
                    progressUtils.dismissProgressDialog();
                    // Reached when a photo path was given but could not be decoded; OK only
                    // dismisses the bottom sheet.
                    openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (bottomSheetDialog != null)
                                bottomSheetDialog.dismiss();
                        }
                    });
                }
            } else {
                progressUtils.dismissProgressDialog();
                openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bottomSheetDialog != null)
                            bottomSheetDialog.dismiss();
                    }
                });
            }

        } else {
            progressUtils.dismissProgressDialog();
            openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.dismiss();
                }
            });
        }
    }


    private void clickListeners() {
        btnNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Only the Next button is routed here, through clickListeners.
        if (view.getId() == R.id.btn_record_video_next) {

            Log.e("SD:", "OnClick");
            isCancled = false;
            // isCancled is cleared before the time check. Taps at 10,000 and 13,000 ms on
            // elapsedRealtime are 3,000 ms apart, under 5,000, so the second tap is ignored.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();
            Log.e("SD:", "OnClick 1");
            // Playback is paused so the screen is quiet while the merge runs.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            // The timestamp has minute precision, so two merges in the same minute reuse one name;
            // the old file is deleted first, and -y in the command also allows overwriting.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            File mediaStorageDir = Environment.getExternalStorageDirectory();
            String mergedFileName = "YADA_YADA_Narrated_Photo_1" + timeStamp;
            mediaStorageDir = new File(mediaStorageDir,
                    ".YadayadaTemp/YadaYadaUploadVideoTemp/");
            mediaStorageDir.mkdirs();


            File optFile = new File(mediaStorageDir, mergedFileName + ".mp4");
            if (optFile.exists()) {
                optFile.delete();
            }

            mergedImageRecordedFileName = mergedFileName;
            mergedImageRecordedFilePath = optFile.getAbsolutePath();
            // The field keeps the first pass's output path. extractWaterMarkVideo later reads it
            // as input and replaces it with its own output.
            meregeImageVideo(photoPath, mStrVideoPath, mStrVideoScale, mergedImageRecordedFilePath);


        }
    }

    private void meregeImageVideo(String photoPath, String videoPath, String videoScale, String mergedImageRecordedFilePath) {

        // View positions are in the parent's pixels. Only the offsets from ivCroppedImage matter
        // for the overlay, and they are scaled into photo pixels below.
        float xVideo = videoView.getX();
        float yVideo = videoView.getY();
        float xDif = xVideo - ivCroppedImage.getX();
        float leftMarging = width - videoView.getWidth() - xDif;

        Log.d("29/08", "Position: " + xVideo + " : " + yVideo);
        Log.d("SD", "Second land");
        Log.d("SD", "" + width);

        // All operands are ints, so the division truncates before the double is stored: portrait
        // width 1080, video view 200 and image view 540 give 1080*200/540 = 400; with width 1000
        // and view 199, 199000/540 = 368.
        double mediaScale = 0;
        if (height > width) {
            mediaScale = width * videoView.getWidth() / ivCroppedImage.getWidth();
        } else {

            mediaScale = height * videoView.getHeight() / ivCroppedImage.getHeight();
        }
        Log.d("SD:", "mediaScale: " + mediaScale);
        Log.d("SD:", "diff: " + leftMarging);
        // String.valueOf on a double always adds a decimal, so the filter gets scale=400.0:400.0,
        // a square output.
        String scaleValue = String.valueOf(mediaScale);
        Log.i("SD:", cropScale);
        String COMMAND_STR = "";
        String ProCpuArch = "";

        // The command is chosen by CPU architecture. The four branches build the same filter graph
        // and differ only in addOnCommand.
        String arch = System.getProperty("os.arch");
        if (!arch.equalsIgnoreCase("")) {
            ProCpuArch = arch;
        }
        String addOnCommand = "";
        // armv7l and armv8l use only preset, audio copy and -y; aarch64 and every other value also
        // add -filter_complex_threads 1.
        if (ProCpuArch.equalsIgnoreCase("armv7l")) {
            addOnCommand = " -preset ultrafast -c:a copy -y ";
            // Input 0 is the photo looped as a still; input 1 is the clip. Its first frame becomes
            // a mask whose luma is 255 where (X-W/2)^2+(Y-H/2)^2 <= min(W/2,H/2)^2 and 0
            // elsewhere, looped for every frame; alphamerge uses it as alpha, leaving a circular
            // cutout of the video that is scaled and overlaid on the photo. shortest=1 ends output
            // with the clip, and the clip's audio is mapped.
            COMMAND_STR = "ffmpeg -loop 1 -i " + photoPath + " -i " + videoPath + " -filter_complex "
                    + "[1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2));if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask];"
                    + "[1][mask]alphamerge[cutout];"
                    + "[cutout]scale=" + scaleValue + ":" + scaleValue + "[cir];"
                    + "[0][cir]overlay=x=(" + width * (xVideo - ivCroppedImage.getX()) / ivCroppedImage.getWidth() + "):y=(" + width * (yVideo - ivCroppedImage.getY()) / ivCroppedImage.getWidth() + "):shortest=1"
                    + "[out]"
                    + " -map [out] -map 1:a"
                    + addOnCommand + mergedImageRecordedFilePath;
        } else if (ProCpuArch.equalsIgnoreCase("aarch64")) {
            addOnCommand = " -preset ultrafast -filter_complex_threads 1 -c:a copy -y ";
            // Overlay x and y are view offsets scaled by photo width over image-view width: width
            // 1080, image view 540 wide and the video view 100 px right of it give x =
            // 1080*100/540 = 200. y uses the same width-based factor.
            COMMAND_STR = "ffmpeg -loop 1 -i " + photoPath + " -i " + videoPath + " -filter_complex "
                    + "[1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2));if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask];"
                    + "[1][mask]alphamerge[cutout];"
                    + "[cutout]scale=" + scaleValue + ":" + scaleValue + "[cir];"
                    + "[0][cir]overlay=x=(" + width * (xVideo - ivCroppedImage.getX()) / ivCroppedImage.getWidth() + "):y=(" + width * (yVideo - ivCroppedImage.getY()) / ivCroppedImage.getWidth() + "):shortest=1"
                    + "[out]"
                    + " -map [out] -map 1:a"
                    + addOnCommand + mergedImageRecordedFilePath;
        } else if (ProCpuArch.equalsIgnoreCase("armv8l")) {
            addOnCommand = " -preset ultrafast -c:a copy -y ";
            COMMAND_STR = "ffmpeg -loop 1 -i " + photoPath + " -i " + videoPath + " -filter_complex "
                    + "[1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2));if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask];"
                    + "[1][mask]alphamerge[cutout];"
                    + "[cutout]scale=" + scaleValue + ":" + scaleValue + "[cir];"
                    + "[0][cir]overlay=x=(" + width * (xVideo - ivCroppedImage.getX()) / ivCroppedImage.getWidth() + "):y=(" + width * (yVideo - ivCroppedImage.getY()) / ivCroppedImage.getWidth() + "):shortest=1"
                    + "[out]"
                    + " -map [out] -map 1:a"
                    + addOnCommand + mergedImageRecordedFilePath;
        } else {
            addOnCommand = " -preset ultrafast -filter_complex_threads 1 -c:a copy -y ";
            // Fallback for any other architecture string, including an empty one.
            COMMAND_STR = "ffmpeg -loop 1 -i " + photoPath + " -i " + videoPath + " -filter_complex "
                    + "[1]trim=end_frame=1,geq='st(3,pow(X-(W/2),2)+pow(Y-(H/2),2));if(lte(ld(3),pow(min(W/2,H/2),2)),255,0)':128:128,loop=-1:1,setpts=N/FRAME_RATE/TB[mask];"
                    + "[1][mask]alphamerge[cutout];"
                    + "[cutout]scale="
                    + scaleValue + ":" + scaleValue + "[cir];"
                    + "[0][cir]overlay=x=(" + width * (xVideo - ivCroppedImage.getX()) / ivCroppedImage.getWidth() + "):y=(" + width * (yVideo - ivCroppedImage.getY()) / ivCroppedImage.getWidth() + "):shortest=1"
                    + "[out]"
                    + " -map [out] -map 1:a"
                    + addOnCommand + mergedImageRecordedFilePath;
        }

        Log.i("SD:", "VideoView:-Squre");

        // Both folders point to the same directory under the external cache dir, which holds the
        // loader's license copy and vk.log.
        demoVideoFolder = getApplicationContext().getExternalCacheDir() + "/.YadayadaTemp/RecordVideoLog/";
        demoVideoPath = demoVideoFolder + "in.mp4";

        Log.i("ffmpeg4android", getString(R.string.app_name) + " version: " + com.netcompss.ffmpeg4android.GeneralUtils.getVersionName(getApplicationContext()));
        Log.i("ffmpeg4android", "run clicked.");
        workFolder = getApplicationContext().getExternalCacheDir() + "/.YadayadaTemp/RecordVideoLog/";
        vkLogPath = workFolder + "vk.log";
        // Library setup before each run: copies the license file and the sample video from assets
        // into the work folder when needed, and logs the license check's return code.
        com.netcompss.ffmpeg4android.GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(RecordedVideoActivity.this, workFolder);
        com.netcompss.ffmpeg4android.GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(RecordedVideoActivity.this, demoVideoFolder);
        Log.i("ffmpeg4android", "License check RC: " + com.netcompss.ffmpeg4android.GeneralUtils.isLicenseValid(getApplicationContext(), workFolder));
        isCancled = false;
        // isCancled is cleared again right before the run, so only a Cancel during this pass can
        // stop it going on to PlayerActivity.
        runTranscoding(COMMAND_STR);

    }

    /**
     * Runs on the worker thread started by runTranscoding and blocks until the native FFmpeg run
     * returns; the UI work afterwards is posted to the main thread.
     */
    private void runTranscodingUsingLoader(String COMMAND_STR) {

        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off during a long
        // transcode; finally releases it after any exception.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wl.acquire();

        // A new loader is made for each pass and stored in the volatile field, so the Cancel
        // handler can reach the run in progress.
        vk = new LoadJNI();
        try {
            // utilConvertToComplex turns the command string into the argument form the loader
            // takes; the native side writes its log to vk.log in workFolder.
            vk.run(GeneralUtils.utilConvertToComplex(COMMAND_STR), workFolder, getApplicationContext());
            Log.i("ffmpeg4android", "vk.run finished.");
            // copying vk.log (internal native log) to the videokit folder
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

        } catch (CommandValidationException e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            // Any other Throwable is only logged; the status then comes from the log file as
            // usual.
            commandValidationFailedFlag = true;

        } catch (Throwable e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
        } finally {
            if (wl.isHeld()) {
                wl.release();
                Log.i("ffmpeg4android", "Wake lock released");
            } else {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }

        // Status is the validation marker or the return-code text read from vk.log, made final so
        // the UI runnable can use it.
        final String status;
        if (commandValidationFailedFlag) {
            commandValidationFailedFlag = false;
            status = "Command Validation Failed";
        } else {
            status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }

        final String logPath = vkLogPath;

        // UI changes and starting activities must happen on the main thread, so the result
        // handling is posted there.
        runOnUiThread(new Runnable() {
            public void run() {

                // A failed run or a refused command stays on this screen, which takes touches
                // again. Any other status is treated as success and moves on to the next step.
                if (status.equals("Transcoding Status: Failed") || status.equals("Command Validation Failed")) {
                    Toast.makeText(RecordedVideoActivity.this, "Check: " + logPath + " for more information.",
                            Toast.LENGTH_LONG).show();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                } else {
                    // With the logo removed, one pass is the whole job and PlayerActivity opens
                    // with the merged file.
                    if (isRemoveLogo) {
                        Bundle bundle = new Bundle();
                        bundle.putString("final_out_put_path", mergedImageRecordedFilePath);
                        bundle.putBoolean("is_edited", is_edited);
                        bundle.putInt("media_id", mediaID);
                        bundle.putString("crop_photoPath", waterImagePath);
                        bundle.putString("record_videoPath", mStrVideoPath);
                        bundle.putString("photoPath", photoPath);
                        bundle.putString("cropScale", cropScale);
                        bundle.putString("media_type", "video");

                        // A Cancel during this pass leaves isCancled true: the result is dropped
                        // and the flag cleared.
                        if (!isCancled) {
                            startActivity(PlayerActivity.class, bundle, true);
                        } else {
                            isCancled = false;
                        }
                        Log.i(TAG, "MEDIA ID:" + mediaID);
                    } else {
                        // True means this result comes from the watermark pass, so its output, now
                        // in mergedImageRecordedFilePath, is the final file.
                        if (waterMarkCommand) {
                            Bundle bundle = new Bundle();
                            bundle.putString("final_out_put_path", mergedImageRecordedFilePath);
                            bundle.putBoolean("is_edited", is_edited);
                            bundle.putInt("media_id", mediaID);
                            bundle.putString("crop_photoPath", waterImagePath);
                            bundle.putString("record_videoPath", mStrVideoPath);
                            bundle.putString("photoPath", photoPath);
                            bundle.putString("cropScale", cropScale);
                            bundle.putString("media_type", "video");
                            if (!isCancled) {
                                startActivity(PlayerActivity.class, bundle, true);
                            } else {
                                isCancled = false;
                            }
                            Log.i(TAG, "MEDIA ID:" + mediaID);
                        } else {
                            // Otherwise the merge has just finished and the watermark pass starts
                            // from its output, with a new dialog and threads.
                            extractWaterMarkVideo(mergedImageRecordedFilePath);
                        }

                    }

                }

            }
        });
    }

    /**
     * Must be called on the main thread, since it builds and shows a dialog and changes window
     * flags. Each call starts one worker and one progress poller for COMMAND_STR.
     */
    public void runTranscoding(final String COMMAND_STR) {

        // The library stop flag is cleared before each pass; the Cancel button sets it to true.
        GeneralUtils.stopPro(false);

        // A new dialog per pass replaces the field; the worker below keeps its own reference so
        // the finished message closes the right one.
        progressdialog = new ProgressDialog(RecordedVideoActivity.this);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        progressdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The activity window stops taking touches while the transcode dialog is up; a failed run
        // clears this again. The dialog still receives input because of FLAG_NOT_TOUCH_MODAL on
        // its own window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        progressdialog.setTitle("Please wait...");
        progressdialog.setProgressNumberFormat(null);
        // Max 100 matches the percentage the progress thread reads from the log.
        progressdialog.setMax(100);
        progressdialog.setProgress(0);
        progressdialog.setCancelable(false);
        // Cancel abandons the whole flow: it marks the pass cancelled, stops the loader, records
        // "STOP" in preferences, opens MainActivity and finishes every activity below this one in
        // its task with finishAffinity.
        progressdialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                isCancled = true;
                if (progressdialog != null)
                    progressdialog.dismiss();
                dialog.dismiss();
                Log.e("runTranscoding", "::::::Click:::::::");
                // Setting the stop flag before fExit lets library code that checks the flag see
                // that a stop was asked for.
                GeneralUtils.stopPro(true);

                // vk is null if the worker has not yet created the loader; then only the stop flag
                // and the message below act.
                if (vk != null) {
                    vk.fExit(getApplicationContext());
                    vk.fexit("");
                }
                isStop = true;
                // With no obj in the message, handler dismisses whatever progressdialog holds and,
                // when vk exists, calls fExit again.
                handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                Pref.setValueboolean(getApplicationContext(), "STOP", true);
                Intent i = new Intent(RecordedVideoActivity.this, MainActivity.class);
                startActivity(i);
                finishAffinity();
            }
        });

        // show is wrapped because it throws if the activity window is already gone.
        try {
            if (progressdialog != null) {
                progressdialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // starting the transcoding in a new thread


        workerThread = new Thread() {
            // The dialog of this pass, which the FINISHED message names.
            final ProgressDialog dialog = progressdialog;

            // The finished message is sent after the loader returns, whether the pass failed or
            // not; an exception escaping the call is only logged and sends no message.
            public void run() {
                Log.d("ffmpeg4android", "Worker started");
                try {
                    runTranscodingUsingLoader(COMMAND_STR);
                    handler.obtainMessage(FINISHED_TRANSCODING_MSG, dialog).sendToTarget();
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        };
        workerThread.start();

        // The progress thread polls the native log every 100 ms while this pass's worker runs. A
        // reading of 0 is ignored. A reading of exactly 100 ends the loop early and resets the
        // calculator for the next run.
        progressThread = new Thread() {
            // The calculator reads the vk.log path current when this thread is created.
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);
            // Keeping this pass's worker means a later pass that replaces workerThread does not
            // change what this poller waits on.
            final Thread worker = workerThread;

            public void run() {
                Log.d("ffmpeg4android", "Progress update started");
                try {
                    while (worker.isAlive()) {
                        sleep(100);
                        int percent = pc.calcProgress();
                        if ((percent != 0) && (percent < 100)) {
                            if (progressdialog != null) {
                                progressdialog.setProgress(percent);
                            }

                        } else if (percent == 100) {
                            Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                            pc.initCalcParamsForNextInter();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        progressThread.start();
    }

    /**
     * Shows a bottom-sheet alert whose button only dismisses it.
     */
    private void showUnsupportedExceptionDialog() {

        openAlertBottomDialog("Support", "Sorry video merge functionality is not supported on your phone.", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.dismiss();
            }
        });
    }


    /**
     * Decodes the logo resource, writes it as PNG to watermark.png at the external storage root
     * and returns that path. The path is returned even if writing failed, and a missing file is
     * only logged.
     */
    String getWaterMarkImage() {
        String path = null;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_white_one);
        File sdcardPath = Environment.getExternalStorageDirectory();
        File file = new File(sdcardPath, "watermark.png");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            icon.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        path = sdcardPath.getAbsolutePath().toString() + "/" + "watermark.png";
        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + path);
        if (!new File(path).exists()) {
            Log.e("file", "no image file at location :" + path);
        }
        return path;
    }

    /**
     * Writes a different drawable to the same watermark.png as getWaterMarkImage, so whichever of
     * the two runs last decides that file's content.
     */
    String getTransImage() {
        String path = null;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.trans);
        File sdcardPath = Environment.getExternalStorageDirectory();
        File file = new File(sdcardPath, "watermark.png");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        path = sdcardPath.getAbsolutePath().toString() + "/" + "watermark.png";
        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + path);
        if (!new File(path).exists()) {
            Log.e("file", "no image file at location :" + path);
        }
        return path;
    }



    /**
     * Moves, resizes or rotates the touched view by pointer count, pauses playback while a finger
     * is down, and treats two releases within 200 ms as a request to hide the view.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        int pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                // Playback stops while the view is held and restarts on ACTION_UP.
                mediaPlayer.stop();
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Raw X 300 with leftMargin 120 stores Position_X 180; a later move to raw X 350
                // sets leftMargin to 350 - 180 = 170, so the view keeps its offset under the
                // finger.
                Position_X = X - lParams.leftMargin;
                Position_Y = Y - lParams.topMargin;
                Log.d("TAG", "ACTION_DOWN: " + Position_X + " :: " + Position_Y);

                break;

            case MotionEvent.ACTION_UP:

                mediaPlayer.start();
                // The first release only records a time. After that each release is compared with
                // the previous one: releases at 1000 and 1150 ms are 150 ms apart, under 200, so
                // the delete dialog appears.
                if (startTimeMove == 0) {
                    startTimeMove = System.currentTimeMillis();
                } else {

                    long touchDuration = System.currentTimeMillis() - startTimeMove;
                    if (touchDuration < 200) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Are you sure you want to delete this?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Yes only hides the view; nothing is removed from the layout.
                                v.setVisibility(View.GONE);

                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                    // The time is updated after every later release, so each one is timed against
                    // the one before.
                    startTimeMove = System.currentTimeMillis();
                }


                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("TAG", "ACTION_POINTER_DOWN");

                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d("TAG", "ACTION_POINTER_UP");

                break;

            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.leftMargin = X - Position_X;
                    layoutParams.topMargin = Y - Position_Y;
                    // Right and bottom margins are set to a fixed -500 on each one-finger move.
                    layoutParams.rightMargin = -500;
                    layoutParams.bottomMargin = -500;
                    v.setLayoutParams(layoutParams);
                    Log.d("TAG", "ACTION_MOVE: 1: " + layoutParams.leftMargin + " :: " + layoutParams.topMargin);

                }

                if (pointerCount == 2) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                    // With two fingers, the size is the stored down offsets plus the first
                    // pointer's coordinates local to the view.
                    layoutParams.width = Position_X + (int) event.getX();
                    layoutParams.height = Position_Y + (int) event.getY();
                    v.setLayoutParams(layoutParams);
                    Log.d("TAG", "ACTION_MOVE: 2: " + Position_X + " :: " + Position_Y);


                }

                if (pointerCount == 3) {
                    // Adds 10 degrees on every three-finger move event, so the turn speed depends
                    // on how often move events arrive.
                    v.setRotation(v.getRotation() + 10);
                }
                break;

        }
        // Returning true consumes every event sent to this listener, including the pointer-down
        // and pointer-up cases that only log.
        frameLayout.invalidate();
        return true;

    }

    /**
     * failed reports a command validation failure. waterMarkDone selects whether the watermark
     * pass already ran (true) or may still be needed (false).
     */
    @Override
    public void onResult(boolean failed, boolean waterMarkDone) {
        String message;
        // A validation failure is only logged; no dialog changes and no activity is started.
        if (failed) {
            message = "Command Vaidation Failed";
        } else {
            message = "Command Vaidation true";
            if (!waterMarkDone) {
                // The same routing as a successful loader pass: without the logo, open
                // PlayerActivity; otherwise start the watermark pass.
                if (isRemoveLogo) {
                    Bundle bundle = new Bundle();
                    bundle.putString("final_out_put_path", mergedImageRecordedFilePath);
                    bundle.putBoolean("is_edited", is_edited);
                    bundle.putInt("media_id", mediaID);
                    bundle.putString("crop_photoPath", waterImagePath);
                    bundle.putString("record_videoPath", mStrVideoPath);
                    bundle.putString("photoPath", photoPath);
                    bundle.putString("cropScale", cropScale);
                    bundle.putString("media_type", "video");
                    // PlayerActivity opens only if a transcode dialog exists, is no longer showing
                    // and Cancel was not pressed. In every other case isCancled is simply cleared.
                    if (progressdialog != null && !progressdialog.isShowing()) {
                        if (!isCancled) {
                            startActivity(PlayerActivity.class, bundle, true);
                        } else {
                            isCancled = false;
                        }
                    } else {
                        isCancled = false;
                    }
                    Log.i(TAG, "MEDIA ID:" + mediaID);

                } else {
                    // Starts the second pass with a new dialog and threads, from the current
                    // merged output.
                    extractWaterMarkVideo(mergedImageRecordedFilePath);
                }
            } else {
                // waterMarkDone means the watermarked file is already in
                // mergedImageRecordedFilePath, so it goes on to PlayerActivity under the same
                // dialog and cancel checks.
                Bundle bundle = new Bundle();
                bundle.putString("final_out_put_path", mergedImageRecordedFilePath);
                bundle.putBoolean("is_edited", is_edited);
                bundle.putInt("media_id", mediaID);
                bundle.putString("crop_photoPath", waterImagePath);
                bundle.putString("record_videoPath", mStrVideoPath);
                bundle.putString("photoPath", photoPath);
                bundle.putString("cropScale", cropScale);
                bundle.putString("media_type", "video");
                if (progressdialog != null && !progressdialog.isShowing()) {
                    if (!isCancled) {
                        startActivity(PlayerActivity.class, bundle, true);
                    } else {
                        isCancled = false;
                    }
                } else {
                    isCancled = false;
                }
                Log.i(TAG, "MEDIA ID:" + mediaID);
            }

        }
        Log.i("SD:", message);
    }

    private void extractWaterMarkVideo(String mergedImageRecordedFilePath) {
        // Set before the pass starts, so when this pass succeeds runTranscodingUsingLoader treats
        // its result as final.
        waterMarkCommand = true;
        // The "_2" name goes in a different folder from the merge output, so the input and output
        // files of this pass differ.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        File mediaStorageDir = Environment.getExternalStorageDirectory();
        String mergedFileName = "YADA_YADA_Narrated_Photo_2" + timeStamp;
        mediaStorageDir = new File(mediaStorageDir,
                "/.YadayadaTemp/YadaYadaRecordingTemp/");
        mediaStorageDir.mkdirs();
        String filePath = "";
        File optFile = new File(mediaStorageDir, mergedFileName + ".mp4");
        filePath = optFile.getAbsolutePath();

        String COMMAND_STR = "";
        // The parameter has the same name as the field, so below the bare name still refers to the
        // old file (the input), while the field now points to the new output that PlayerActivity
        // will receive.
        this.mergedImageRecordedFilePath = filePath;
        mergedImageRecordedFileName = mergedFileName;
        // The icon's on-screen size in pixels becomes the logo's pixel size in the video, with no
        // scaling between screen and video.
        int widthMark = ivWaterMark.getWidth();
        int heightMark = ivWaterMark.getHeight();
        Log.i("SD:", "WIDTH:" + widthMark);
        Log.i("SD:", "HEIGHT:" + heightMark);
        // All branches build the same command text; only the logged label differs, so cropScale
        // and the photo's shape do not change the output.
        if (cropScale.equals("1080:1920")) {
            Log.i("SD:", "InstaStoryOne:");
            // The logo sits 25 px in from the bottom-right corner: in a 1080x1920 video a 120x60
            // logo lands at x = 1080-120-25 = 935 and y = 1920-60-25 = 1835. Audio is copied
            // unchanged.
            COMMAND_STR = "ffmpeg -i " + mergedImageRecordedFilePath + " -i " + getWaterMarkImage()

                    + " -filter_complex [1:v]scale=" + widthMark + ":" + heightMark + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + filePath;
        } else if (cropScale.equals("1080:1350")) {
            Log.i("SD:", "Another:");
            COMMAND_STR = "ffmpeg -i " + mergedImageRecordedFilePath + " -i " + getWaterMarkImage()
                    + " -filter_complex [1:v]scale=" + widthMark + ":" + heightMark + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + filePath;
        } else if (cropScale.equals("1080:1920")) {
            Log.i("SD:", "Another:");
            COMMAND_STR = "ffmpeg -i " + mergedImageRecordedFilePath + " -i " + getWaterMarkImage()
                    + " -filter_complex [1:v]scale=" + widthMark + ":" + heightMark + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + filePath;
        } else if (cropScale.equals("1080:1350")) {
            Log.i("SD:", "Another:");
            COMMAND_STR = "ffmpeg -i " + mergedImageRecordedFilePath + " -i " + getWaterMarkImage()
                    + " -filter_complex [1:v]scale=" + widthMark + ":" + heightMark + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + filePath;
        } else if (cropScale.equals("1200:1200")) {
            Log.i("SD:", "Another:");
            COMMAND_STR = "ffmpeg -i " + mergedImageRecordedFilePath + " -i " + getWaterMarkImage()
                    + " -filter_complex [1:v]scale=" + widthMark + ":" + heightMark + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + filePath;
        } else if (height > width) {
            Log.i("SD:", "InstaStoryTwo:");
            COMMAND_STR = "ffmpeg -i " + mergedImageRecordedFilePath + " -i " + getWaterMarkImage()
                    + " -filter_complex [1:v]scale=" + widthMark + ":" + heightMark + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + filePath;
        } else {
            Log.i("SD:", "Another:");
            COMMAND_STR = "ffmpeg -i " + mergedImageRecordedFilePath + " -i " + getWaterMarkImage()
                    + " -filter_complex [1:v]scale=" + widthMark + ":" + heightMark + "[ovrl];[0:v][ovrl]overlay=(main_w-overlay_w-25):(main_h-overlay_h-25) -threads 5 -preset ultrafast -strict -2 -acodec copy " + filePath;
        }
        // Runs like the first pass: new dialog, worker and poller; a successful result goes to
        // PlayerActivity because waterMarkCommand is now true.
        runTranscoding(COMMAND_STR);


        Log.i(TAG, "FinalPath:-" + filePath);
    }
}
