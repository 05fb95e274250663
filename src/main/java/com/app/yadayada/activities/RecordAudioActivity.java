package com.app.yadayada.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yadayada.R;
import com.app.yadayada.interfaces.FFMPEGResultRecieverInterface;
import com.app.yadayada.permission.MultiplePermissionCallback;
import com.app.yadayada.permission.Permission;
import com.app.yadayada.utils.AlertUtils;
import com.app.yadayada.utils.Pref;
import com.app.yadayada.utils.ProgressUtils;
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
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

/**
 * Implements View.OnClickListener for the watermark and play-button taps bound in initView, and
 * FFMPEGResultRecieverInterface so onResult can open the player with the same extras that the
 * loader's success path sends.
 */
public class RecordAudioActivity extends BaseActivity implements View.OnClickListener, FFMPEGResultRecieverInterface {
    /**
     * Message codes for handler: -1 tells it to abort the running loader through fExit, while 0
     * only closes the progress dialog after the worker returns.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;
    private static final String TAG = RecordAudioActivity.class.getSimpleName();
    private SharedPreferences pref;
    private ProgressUtils progressUtils;
    private ConstraintLayout frameLayout;
    private Button btn_record_audio_next;
    private ImageView mCropImage, ivWaterMark;
    private ImageView ivPlayRecordAudio;
    private TextView textViewTimer;
    /**
     * Non-null while a recording session is open. The Next button and onDestroy use this to decide
     * whether stop() is needed, and stopRecording sets it back to null after release.
     */
    MediaRecorder recorder = null;
    private MediaPlayer myPlayer;
    /**
     * Playback toggles. IsPlayingStateTrans decides whether a tap pauses or plays.
     * isFirstPlayTrans decides whether a tap builds a new MediaPlayer through playTrans or resumes
     * the paused one. Completion and the re-record tap reset them to false and true.
     */
    Boolean IsPlayingStateTrans = false;
    Boolean isFirstPlayTrans = true;
    int seconds = 599;
    long timeInMilliseconds = 0L;
    /**
     * Stays 0 here, so updatedTime is just the time elapsed since startTime.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Set to 1 when recording starts, 2 after a successful stop or stopTrans, 3 when playback
     * starts, and 4 on pause.
     */
    int recoerdState = 0;
    private File mFileTemp = null;
    /**
     * Recording target, built once in initView. Every recording on this screen, re-records
     * included, writes to the same file.
     */
    private String outputFile = null;
    private long startTime;
    private Handler customHandler = new Handler();
    private int choice = 0;
    private FFMPEGResultRecieverInterface resultRecieverInterface;
    ProgressDialog progressdialog;
    private String mergedImageAudioFilePath, mergedImageAudioFileName, prefixAudio, waterImagePath;
    private boolean isRemoveLogo = false;

    volatile LoadJNI vk;

    private boolean unlimitedEdition, is_edited;
    private String photoPath, mStrMediaType, mStrAudioPath, scale, oldMediaEdited;
    private int mStrMediaID;
    private String mStrImageFile, mStrImageChoice;
    private boolean isEditing = false;
    ImageView imageSelected;
    private int photoWidth, photoHeight;
    /**
     * Set by the Cancel button of the transcoding dialog. The success path and onResult each skip
     * opening the player once while it is set, and clear it.
     */
    private boolean isCancled = false;
    private FancyShowCaseView fancyShowCaseView;
    private ProgressDialog progressDialog;
    private String oldMediaType;
    /**
     * True from startRecording until a stop, and set again by the re-record label. While it is
     * true the watermark tap does not open RemoveMarkActivity, and the play button's listener from
     * stopRecording starts a new recording instead of playback.
     */
    private boolean isRecord;
    // Held while the microphone records; released when the recording stops.
    private PowerManager.WakeLock lock;

    /**
     * Both toolbar buttons go through onBackPressed, so either one shows the lose-data
     * confirmation. initView does the rest of the setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_media);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        TextView toolbarName = findViewById(R.id.txt_toolbar_name);
        toolbarName.setText(getResources().getString(R.string.title_record_audio));
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    @Override
    protected void onResume() {
        super.onResume();
        // On API 27 (O_MR1) and later, the portrait sensor lock from onCreate is applied again
        // each time the screen resumes. Older versions keep only the one set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same lock applied again on pause, limited to API 27 and later as in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private void initView() {
        // This preferences file holds only the removeMarkCoachMark flag here. The remove-logo and
        // unlimited-edition flags are read through Pref instead.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        progressUtils = new ProgressUtils(this);
        mCropImage = findViewById(R.id.img_record_audio_cropped_image);

        ivPlayRecordAudio = findViewById(R.id.ivPlayRecordAudio);
        ivPlayRecordAudio.setOnClickListener(this);

        textViewTimer = findViewById(R.id.txtRecordAudioTime);
        btn_record_audio_next = findViewById(R.id.btn_record_audio_next);
        ivWaterMark = findViewById(R.id.img_watermark);
        frameLayout = findViewById(R.id.frameLayout);

        resultRecieverInterface = this;
        // External storage root. The recording folder below is created under it when missing.
        mFileTemp = Environment.getExternalStorageDirectory();
        //DEFINE A TEMP FOLDER
        File mFolder = new File(mFileTemp.getAbsolutePath()
                + "/.YadaYadaTemp/YadaYadaAudioTemp/");

        //CHECK IF FOLDER IS CREATED OR NOT
        if (!mFolder.exists()) {
            //IF FOLDER DOESNOT EXISTS THEN CREATE A NEW FOLDER
            mFolder.mkdirs();
        }

        //GET TIMESTAMP AND CREATE AN FILENAME
        Long tsLong = System.currentTimeMillis();
        // Example: a clock value of 1000 gives prefixAudio "1000.mp3" and an outputFile ending in
        // "/YadaYadaAudio1000.mp3". The name is fixed for the life of this activity instance.
        String ts = tsLong + ".mp3";
        //ASSIGN PREFIX FILENAME
        prefixAudio = ts;
        //ASSIGN OUTPUT FILE PATH
        outputFile = mFolder.getAbsolutePath() + "/YadaYadaAudio" + ts;
        Log.d("filename", outputFile);
        // Must run after the views are looked up, because it writes to the timer text, the Next
        // button and the play button. It also runs after setOnClickListener(this), so in
        // audio-edit mode its listeners replace this activity's one.
        getIntentData();

        // Read after getIntentData. onActivityResult reads the same flag again when the user comes
        // back from RemoveMarkActivity.
        isRemoveLogo = Pref.getValueboolean(mContext, "removeLogo", false);
        if (isRemoveLogo) {
            ivWaterMark.setVisibility(View.GONE);
        }
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);

        ivWaterMark.setOnClickListener(this);

        btn_record_audio_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("SD:", "OnClick");
                // Debounce: a tap within 5000 ms of the last accepted tap is dropped. A second tap
                // at 3,200 ms is ignored and one at 5,000 ms goes through. mLastClickTime starts
                // at 0, so the first tap passes once the device has been up longer than 5 s.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Log.e("SD:", "OnClick 1");
                // A recording still running is stopped first, so the recorder finishes writing
                // outputFile before ffmpeg reads it. Playback is stopped too, and the icon is
                // reset.
                if (recorder != null) {
                    stopRecording();
                    ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record));
                }
                if (myPlayer != null && myPlayer.isPlaying()) {
                    myPlayer.stop();
                    ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                }
                // When editing with a stored path, the existing audio is reused. Otherwise the
                // fresh recording in outputFile is used. The first argument is only logged in
                // addWaterMark, because the command takes the image from photoPath.
                if (is_edited) {
                    if (mStrAudioPath != null) {
                        addWaterMark(mergedImageAudioFilePath, mStrAudioPath);
                    } else {
                        addWaterMark(mergedImageAudioFilePath, outputFile);
                    }
                } else {
                    addWaterMark(mergedImageAudioFilePath, outputFile);
                }
            }
        });
        takeKeyEvents(true);
    }

    /**
     * Shows a FancyShowCaseView tip with a circle on the watermark view. The centre is the view's
     * x and y plus the margin_20 and margin_95 dimensions. The radius is two thirds of the view's
     * width, so a view 90 px wide gives 60 px.
     */
    private void coachMark(ImageView ivWaterMark) {
        fancyShowCaseView = new FancyShowCaseView.Builder(RecordAudioActivity.this)
                .title("")
                .focusShape(FocusShape.CIRCLE).focusCircleAtPosition((int) (ivWaterMark.getX() + getResources().getDimensionPixelSize(R.dimen.margin_20)),
                        (int) (ivWaterMark.getY() + getResources().getDimensionPixelSize(R.dimen.margin_95)), (int) (ivWaterMark.getWidth() / 1.5))
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_created, new OnViewInflateListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        LinearLayout llMain = view.findViewById(R.id.llMain);
                        RelativeLayout frame_circle = view.findViewById(R.id.frame_circle);
                        // The circle frame stays hidden until the posted Runnable places llMain.
                        // Even with a 0 delay, that Runnable runs only after the current message
                        // finishes, so the placement reads llMain's size later than this inflate
                        // callback.
                        frame_circle.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Closes the getIntentData loading dialog so that it does not sit
                                // over the tip.
                                progressUtils.dismissProgressDialog();
                                frame_circle.setVisibility(View.VISIBLE);
                                // The position is taken from the watermark. For example, watermark
                                // y 1500, llMain height 300 and margin_50 of 50 px give y 1250.
                                // The x offset also subtracts llMain's height, minus margin_10.
                                llMain.setY(ivWaterMark.getY() - (llMain.getHeight() - getResources().getDimensionPixelSize(R.dimen.margin_50)));
                                llMain.setX(ivWaterMark.getX() - (llMain.getHeight() - getResources().getDimensionPixelSize(R.dimen.margin_10)));
                                llMain.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fancyShowCaseView.removeView();
                                        // Both the card tap and the OK button store
                                        // removeMarkCoachMark=true with commit, a synchronous
                                        // write. getIntentData's check then skips the tip on later
                                        // visits.
                                        SharedPreferences.Editor editor = pref.edit();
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

    /**
     * Writes the white logo resource as a PNG named watermark.png at the external storage root,
     * replacing it on each call, and returns that path as the ffmpeg overlay input. Quality 100
     * has no effect on PNG, which is lossless. A failed write is only printed and a missing file
     * is only logged, so the path is returned either way.
     */
    String getWaterMarkImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.logo_white_one);

        File f;
        String exstorageDirectory = Environment.getExternalStorageDirectory().toString();
        String imageLoc = "";
        f = new File(exstorageDirectory, "watermark.png");
        try (OutputStream outStream = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Rebuilt from the same root and name as f, so it points at the file just written.
        imageLoc = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/watermark.png";
        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + imageLoc);

        // validate the image
        File imgFile = new File(imageLoc);
        if (!imgFile.exists()) {
            Log.e("file", "no image file at location :" + imageLoc);
        }
        return imageLoc;
    }

    /**
     * Same flow as getWaterMarkImage but with the transparent drawable and transparent.png.
     * addWaterMark uses it when the logo is removed, so the ffmpeg command keeps its three inputs
     * and its overlay filter in both cases.
     */
    String getTransImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.trans);

        File f;
        String exstorageDirectory = Environment.getExternalStorageDirectory().toString();
        String imageLoc = "";
        f = new File(exstorageDirectory, "transparent.png");
        try (OutputStream outStream = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageLoc = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/transparent.png";
        Log.i("hiya", "Your IMAGE ABSOLUTE PATH:-" + imageLoc);

        // validate the image
        File imgFile = new File(imageLoc);
        if (!imgFile.exists()) {
            Log.e("file", "no image file at location :" + imageLoc);
        }
        return imageLoc;
    }

    private void getIntentData() {
        // Shown first. Each branch below dismisses it, either at once or later from a Glide
        // callback or a posted Runnable.
        progressUtils.showProgressDialog(getString(R.string.please_wait));
        // Without extras, none of the fields below are set: scale and photoPath stay null, and
        // only the select-photo alert is shown.
        if (getIntent().getExtras() != null) {
            unlimitedEdition = Pref.getValueboolean(mContext, "unlimited_edition", false);
            is_edited = getIntent().getBooleanExtra("is_edited", false);
            photoPath = getIntent().getStringExtra("photoPath");
            mStrMediaType = getIntent().getStringExtra("media_type");
            mStrAudioPath = getIntent().getStringExtra("record_audioPath");
            scale = getIntent().getStringExtra("cropScale");
            oldMediaEdited = getIntent().getStringExtra("old_media_edited");
            mStrMediaID = getIntent().getIntExtra("media_id", 0);
            mStrImageFile = getIntent().getStringExtra("image_crop_file");

            Log.i(TAG, "mStrAudioPath:" + mStrAudioPath);
            Log.i(TAG, "mStrImageFile:" + mStrImageFile);
            // Audio type means an existing narrated item is being edited. oldMediaEdited "3" sets
            // up the recording flow: black timer, record icon, Next hidden, and a tap calls
            // startRecord. Any other value sets up playback of the stored mStrAudioPath.
            if (mStrMediaType.equals("audio")) {
                isEditing = true;
                findviewbyToolbar(getResources().getString(R.string.title_edit_media));
                if (oldMediaEdited.equalsIgnoreCase("3")) {
                    textViewTimer.setVisibility(View.VISIBLE);
                    textViewTimer.setTextColor(getResources().getColor(android.R.color.black));
                    btn_record_audio_next.setVisibility(View.INVISIBLE);
                    ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record));
                    ivPlayRecordAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startRecord();
                        }
                    });
                } else {
                    textViewTimer.setVisibility(View.INVISIBLE);
                    btn_record_audio_next.setVisibility(View.VISIBLE);
                    ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    ivPlayRecordAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggle example: the first tap builds a player from mStrAudioPath and
                            // shows the pause icon. The second tap pauses. The third resumes the
                            // same player with start() instead of rebuilding it.
                            if (IsPlayingStateTrans) {
                                PauseTrans();
                                IsPlayingStateTrans = false;
                                ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                            } else {
                                if (isFirstPlayTrans) {
                                    playTrans(mStrAudioPath);
                                    isFirstPlayTrans = false;
                                } else {
                                    myPlayer.start();
                                }
                                IsPlayingStateTrans = true;
                                ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(photoPath)) {
                    // Decoded here to read the pixel size. A null result from a missing or
                    // unreadable file goes to the select-photo alert instead.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if (bitmap != null) {
                        Glide.with(RecordAudioActivity.this)
                                .load(bitmap)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The size comes from the decoded bitmap, not from Glide's
                                        // drawable, so it matches the photo file.
                                        photoWidth = bitmap.getWidth();
                                        photoHeight = bitmap.getHeight();
                                        DisplayMetrics metrics = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                        int height = metrics.heightPixels;
                                        int width = metrics.widthPixels;

                                        // Landscape check. A 1600x900 photo gets the full screen
                                        // width in pixels and a wrapped height. A 900x1600 or
                                        // square photo gets the current height of frameLayout and
                                        // a wrapped width.
                                        if (photoWidth > photoHeight) {
                                            mCropImage.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                                            mCropImage.getLayoutParams().width = width;
                                            mCropImage.requestLayout();
                                        } else {
                                            mCropImage.getLayoutParams().height = frameLayout.getHeight();
                                            mCropImage.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                                            mCropImage.requestLayout();
                                        }
                                        ivWaterMark.requestLayout();
                                        // The tip is posted only while the flag is unset, and
                                        // coachMark runs only without unlimitedEdition. The
                                        // loading dialog is closed inside the posted Runnable in
                                        // that case.
                                        boolean isMarkRemovalCoachMarkShown = pref.getBoolean("removeMarkCoachMark", false);
                                        if (!isMarkRemovalCoachMarkShown) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!unlimitedEdition)
                                                        coachMark(ivWaterMark);
                                                    progressUtils.dismissProgressDialog();
                                                }
                                            }, 0);
                                        } else {
                                            progressUtils.dismissProgressDialog();
                                        }
                                        Log.d("bmpPhoto", "height: " + bitmap.getWidth() + " :: " + bitmap.getHeight());
                                        // Returning false lets Glide still put the drawable into
                                        // mCropImage after this listener has run.
                                        return false;
                                    }
                                }).into(mCropImage);
                    } else {
                        progressUtils.dismissProgressDialog();
                        openAlertBottomDialog(getResources().getString(R.string.app_name),
                                getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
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
                                public void onClick(View view) {
                                    if (bottomSheetDialog != null) {
                                        bottomSheetDialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
                // New recording: the play button keeps this activity's onClick, which calls
                // startRecord. The photo is loaded as in the audio branch, but it is sized with
                // MATCH_PARENT instead of pixel values.
                if (!TextUtils.isEmpty(photoPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if (bitmap != null) {
                        Glide.with(RecordAudioActivity.this)
                                .load(bitmap)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        photoWidth = bitmap.getWidth();
                                        photoHeight = bitmap.getHeight();

                                        if (photoWidth > photoHeight) {
                                            mCropImage.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                                            mCropImage.getLayoutParams().width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                                            mCropImage.requestLayout();
                                        } else {
                                            mCropImage.getLayoutParams().height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                                            mCropImage.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                                            mCropImage.requestLayout();
                                        }
                                        ivWaterMark.requestLayout();
                                        boolean isMarkRemovalCoachMarkShown = pref.getBoolean("removeMarkCoachMark", false);
                                        if (!isMarkRemovalCoachMarkShown) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!unlimitedEdition)
                                                        coachMark(ivWaterMark);
                                                }
                                            }, 0);
                                        } else {
                                            progressUtils.dismissProgressDialog();
                                        }
                                        // Dismissed here straight away even while the tip is
                                        // pending, unlike the audio branch, which waits for the
                                        // posted Runnable.
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }
                                }).into(mCropImage);
                    } else {
                        progressUtils.dismissProgressDialog();
                        openAlertBottomDialog(getResources().getString(R.string.app_name),
                                getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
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
                                public void onClick(View view) {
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
                        public void onClick(View view) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the views that still carry this listener. The audio-edit branch of
        // getIntentData, startRecording and stopRecording replace the play button's listener with
        // their own.
        int viewId = v.getId();
        if (viewId == R.id.img_watermark) {
            // Request code 200 must match the check in onActivityResult, which is where the hidden
            // watermark is applied.
            if (!isRecord)
                startActivityForResult(new Intent(mContext, RemoveMarkActivity.class), 200);
        } else if (viewId == R.id.ivPlayRecordAudio) {
            Log.i(TAG, "Start:");
            if (!isEditing) {
                Log.i(TAG, "Start:");
                startRecord();
            } else {
                // oldMediaType "3" records again. Any other value, null included, plays
                // outputFile.
                if (!TextUtils.isEmpty(oldMediaType) && oldMediaType.equalsIgnoreCase("3")) {
                    startRecord();
                } else {
                    playTrans(outputFile);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result re-reads the flag and hides the watermark. Nothing here makes it
        // visible again.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            isRemoveLogo = Pref.getValueboolean(mContext, "removeLogo", false);
            if (isRemoveLogo) {
                ivWaterMark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() can throw a RuntimeException when almost no audio was captured. The finally block
        // releases the recorder, the wake lock and the timer callbacks whether or not the stop
        // succeeded.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException stopException) {
                stopException.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
                lock.release();
                customHandler.removeCallbacks(updateTimerThread);
            }
        }
        if (myPlayer != null) {
            myPlayer.stop();
            myPlayer.release();
            myPlayer = null;
        }
    }

    /**
     * recoerdState becomes 2 only if stop() succeeds, but the finally block always frees the
     * microphone, the wake lock and the timer. It then switches the screen to review: red
     * re-record label, play icon, Next visible.
     */
    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
                recoerdState = 2;
            } catch (RuntimeException stopException) {
                stopException.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
                lock.release();
                customHandler.removeCallbacks(updateTimerThread);
                textViewTimer.setText(getResources().getString(R.string.title_rerecord));
                textViewTimer.setTextColor(getResources().getColor(R.color.txtRed));
                textViewTimer.setVisibility(View.VISIBLE);
                ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                btn_record_audio_next.setVisibility(View.VISIBLE);
                // Replaces the stop listener from startRecording. When isRecord has been set by
                // the re-record label, a tap starts a new recording. Otherwise it toggles playback
                // of outputFile in the same way as the audio-edit branch.
                ivPlayRecordAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (isRecord) {
                            startRecord();
                        } else {
                            if (IsPlayingStateTrans) {
                                PauseTrans();
                                IsPlayingStateTrans = false;
                                ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                            } else {
                                if (isFirstPlayTrans) {
                                    playTrans(outputFile);
                                    isFirstPlayTrans = false;
                                } else {
                                    myPlayer.start();
                                }
                                IsPlayingStateTrans = true;
                                ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                            }
                        }
                    }
                });
                // Re-record label: releases any player and resets both playback flags so the next
                // play builds a fresh player. It then sets isRecord, resets the clock text and
                // record icon, and hides Next until the next stop.
                textViewTimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (myPlayer != null) {
                                textViewTimer.setText("00:00");
                                textViewTimer.setTextColor(getResources().getColor(android.R.color.black));
                                myPlayer.stop();
                                myPlayer.release();
                                myPlayer = null;
                                isFirstPlayTrans = true;
                                IsPlayingStateTrans = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isRecord = true;
                        textViewTimer.setText("00:00");
                        ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record));
                        textViewTimer.setTextColor(getResources().getColor(android.R.color.black));
                        btn_record_audio_next.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Any previous player is stopped, if playing or looping, and released before a new one is
     * built, so only one MediaPlayer is held at a time. prepare() blocks until the data source is
     * read, and the listeners are attached after it. Exceptions are printed and not rethrown.
     */
    public void playTrans(String recordedFilePath) {
        try {
            if (myPlayer != null) {
                if (myPlayer.isPlaying() || myPlayer.isLooping()) {
                    myPlayer.stop();
                }
                myPlayer.release();
                myPlayer = null;
            }
            myPlayer = new MediaPlayer();
            myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            myPlayer.setDataSource(recordedFilePath);
            myPlayer.prepare();
            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    recoerdState = 3;
                }
            });
            // On completion, the icon and flags are reset and stopTrans releases the player, so
            // the next tap goes through playTrans again.
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                    stopTrans();
                    IsPlayingStateTrans = false;
                    isFirstPlayTrans = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and nulls it, which marks that no playback is open. Errors are only
     * printed.
     */
    public void stopTrans() {
        try {
            if (myPlayer != null) {
                myPlayer.stop();
                myPlayer.release();
                myPlayer = null;
                recoerdState = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the player so that a later start() resumes from the paused position.
     */
    public void PauseTrans() {
        try {
            if (myPlayer != null) {
                myPlayer.pause();
                recoerdState = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int status = 0;
    Handler prograssHandler = new Handler();

    /**
     * Sets isRecord before anything else, then takes a partial wake lock with no timeout.
     * stopRecording or onDestroy releases it. Any earlier recorder is released before the new one
     * replaces it.
     */
    private void startRecording() {
        isRecord = true;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");

        Log.d("ffmpeg4android", "Acquire wake lock");
        lock.acquire();
        ivPlayRecordAudio.setImageDrawable(getResources().getDrawable(R.mipmap.ic_stop));
        if (recorder != null) {
            recorder.release();
        }
        flag_isPlaying = false;
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder and its settings, then
        // output file, then prepare, then start. The settings give AAC in an ADTS stream at 320
        // kbps and 44.1 kHz.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(320000);
        recorder.setAudioSamplingRate(44100);
        recorder.setOutputFile(outputFile);
        try {
            if (recorder != null) {
                recorder.prepare();
                recorder.start();
                recoerdState = 1;
            }
        } catch (IOException e) {
            Log.e("giftlist", "io problems while preparing [" + outputFile + "]: " + e.getMessage());
        }

        // The clock restarts from the uptime clock, and the timer Runnable is posted at once.
        startTime = SystemClock.uptimeMillis();
        timeInMilliseconds = 0L;
        timeSwapBuff = 0L;
        updatedTime = 0L;
        customHandler.postDelayed(updateTimerThread, 0);
        ivPlayRecordAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // secs must exceed 3, so a tap at 3.9 s shows the alert and one at 4.0 s stops the
                // recording.
                if (secs > 3) {
                    stopRecording();
                    isRecord = false;
                } else {
                    AlertUtils.showSimpleAlert(RecordAudioActivity.this, "Please record a audio that is at least 3 seconds long.");
                }
            }
        });
    }

    private void startRecord() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all three
        // are granted. Two granted and one denied gives -1, which leads to the request.
        int permissions = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (permissions != PackageManager.PERMISSION_GRANTED) {
            super.permissionActivity.requestPermissions(new Permission[]{Permission.RECORD_AUDIO,
                    Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
                // A denial does nothing, so the button and timer stay as they were.
                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> permanentDeniedPermissions) {
                }

                @Override
                public void onPermissionGranted(boolean readyToProceed, List<Permission> grantedPermissions) {
                    if (readyToProceed) {
                        startRecording();
                        textViewTimer.setVisibility(View.VISIBLE);
                        btn_record_audio_next.setVisibility(View.INVISIBLE);
                    }
                }
            });

        } else {
            startRecording();
            textViewTimer.setVisibility(View.VISIBLE);
            btn_record_audio_next.setVisibility(View.INVISIBLE);
        }
    }

    private int secs = 0;
    private boolean flag_isPlaying = true;
    // Updates the timer text and stops recording once a minute is reached
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // Example: 42,700 ms elapsed gives secs 42 and mins 0, shown as "0:42". At 60,000 ms
            // mins becomes 1, "1:00" is shown and the recording stops.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            // After this line secs holds the seconds within the current minute, and the stop
            // listener from startRecording reads it.
            secs = secs % 60;
            textViewTimer.setText(mins + ":" + String.format("%02d", secs));
            // Posted again with no delay, so it runs whenever the main thread is free. It is
            // posted before the minute check so that the removeCallbacks in stopRecording also
            // cancels this copy.
            customHandler.postDelayed(this, 0);
            if (mins == 1) {
                stopRecording();
                isRecord = false;
            }
        }
    };

    /**
     * Set by runTranscodingUsingLoader when command validation throws, then read and cleared there
     * to choose the status text.
     */
    private boolean commandValidationFailedFlag = false;

    private long mLastClickTime;

    private void addWaterMark(String videoFile, String audioFile) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        // The pattern gives 12 digits, down to the minute, so two runs in the same minute produce
        // the same file name.
        String timeStamp = format.format(new Date());
        String filename = "YADA_YADA_Narrated_Photo" + timeStamp + ".mp4";
        File sourceLocation = Environment.getExternalStorageDirectory();
        File storageDir = new File(sourceLocation, "VideoEditor");
        File tempFolder = new File(sourceLocation, ".YadayadaTemp/YadaYadaAudioTemp/");
        tempFolder.mkdirs();
        File tempFile = new File(tempFolder, filename);
        Log.d(TAG, "startTrim: dest: " + tempFile.getAbsolutePath());

        mergedImageAudioFileName = filename;
        mergedImageAudioFilePath = tempFile.getAbsolutePath();
        Log.d(TAG, "mergedImageAudioFilePath: dest: " + mergedImageAudioFilePath);
        Log.d(TAG, "mergedFile: dest: " + videoFile);

        String waterMarkImagePath;
        // With the logo removed, the transparent image is overlaid instead, so the command keeps
        // the same shape.
        if (isRemoveLogo) {
            waterMarkImagePath = getTransImage();
        } else {
            waterMarkImagePath = getWaterMarkImage();
        }

        Log.i("SD:", "WaterMarkImagePath:-" + waterMarkImagePath);
        Log.i("SD:", scale);

        Log.e("WaterMarkImages", "1::" + videoFile);
        Log.e("WaterMarkImages", "1::" + waterMarkImagePath);
        Log.e("WaterMarkImages", "1::" + mergedImageAudioFilePath);

        // These paths are set here, before runTranscoding, because the loader writes its log to
        // vkLogPath inside workFolder and the progress thread reads progress from that log.
        demoVideoFolder = getApplicationContext().getExternalCacheDir() + "/.YadayadaTemp/YadaYadaImageCropTemp/";
        demoVideoPath = demoVideoFolder + "in.mp4";

        Log.i("ffmpeg4android", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(getApplicationContext()));

        workFolder = getApplicationContext().getExternalCacheDir() + "/.YadayadaTemp/YadaYadaImageCropTemp/";
        vkLogPath = workFolder + "vk.log";

        // Library setup runs on the UI thread before transcoding. The license check result is only
        // logged.
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
        GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);

        Log.i("ffmpeg4android", "License check RC: " + GeneralUtils.isLicenseValid(getApplicationContext(), workFolder));

        // Watermark size in pixels at the moment of the tap. A 120x48 view gives an overlay scale
        // of "120:48".
        int waterMarkWidth = ivWaterMark.getWidth();
        int watermarHeight = ivWaterMark.getHeight();
        Log.i("SD:", "WIDTH:" + waterMarkWidth);
        Log.i("SD:", "HEIGHT:" + watermarHeight);

        String cmd = "";
        String[] args;
        // Only the 1080:1920 crop uses a fixed 150:150 overlay. Every other scale uses the view's
        // size, and both arms of the orientation test build the same command.
        if (scale.equals("1080:1920")) {
            Log.i("SD:", "InstaStoryOne:");
            args = waterMarkCommand(waterMarkImagePath, audioFile, "150:150", tempFile.getAbsolutePath());
            cmd = TextUtils.join(" ", args);
            Log.e("Final Link ::", cmd);
            runTranscoding(cmd, args);
        } else if (scale.equals("1080:1350")) {
            Log.i("SD:", "Another:");
            args = waterMarkCommand(waterMarkImagePath, audioFile, waterMarkWidth + ":" + watermarHeight, tempFile.getAbsolutePath());
            cmd = TextUtils.join(" ", args);
            runTranscoding(cmd, args);
        } else if (scale.equals("1200:1200")) {
            Log.i("SD:", "Another:");
            args = waterMarkCommand(waterMarkImagePath, audioFile, waterMarkWidth + ":" + watermarHeight, tempFile.getAbsolutePath());
            cmd = TextUtils.join(" ", args);
            runTranscoding(cmd, args);
        } else {
            if (photoHeight > photoWidth) {
                Log.i("SD:", "InstaStoryTwo:");
                args = waterMarkCommand(waterMarkImagePath, audioFile, waterMarkWidth + ":" + watermarHeight, tempFile.getAbsolutePath());
                cmd = TextUtils.join(" ", args);
                runTranscoding(cmd, args);
            } else {
                Log.i("SD:", "Another:");
                args = waterMarkCommand(waterMarkImagePath, audioFile, waterMarkWidth + ":" + watermarHeight, tempFile.getAbsolutePath());
                cmd = TextUtils.join(" ", args);
                runTranscoding(cmd, args);
            }
        }
    }

    /**
     * Input 0 is the photo, looped so it yields frames. Input 1 is the watermark, scaled and
     * labelled b. Input 2 is the audio. The overlay sits 25 px from the bottom-right corner: a
     * 1080x1920 frame with a 150x150 mark puts it at 905,1745. -shortest ends the output when the
     * audio ends, and -c:a copy keeps the audio stream without re-encoding.
     */
    private String[] waterMarkCommand(String waterMarkImagePath, String audioFile, String overlayScale, String outputPath) {
        return new String[]{"ffmpeg", "-loop", "1", "-i", photoPath, "-i", waterMarkImagePath, "-i", audioFile,
                "-filter_complex", "[1]scale=" + overlayScale + "[b];[0:v][b]overlay=main_w-overlay_w-25:main_h-overlay_h-25",
                "-preset", "ultrafast", "-shortest", "-c:a", "copy", outputPath};
    }

    String workFolder = null;
    String demoVideoFolder = null;
    String demoVideoPath = null;
    String vkLogPath = null;

    /**
     * Convenience overload: with no argument array, the command string is converted into one.
     */
    private void runTranscodingUsingLoader(String command) {
        runTranscodingUsingLoader(command, null);
    }

    /**
     * Runs on the worker thread from runTranscoding and blocks until the loader returns. It holds
     * its own wake lock for that time.
     */
    private void runTranscodingUsingLoader(String command, String[] commandArgs) {
        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");

        Log.d("ffmpeg4android", "Acquire wake lock");
        wakeLock.acquire();

        vk = new LoadJNI();

        String status;
        try {
            // A given argument array is used as it is, which keeps paths containing spaces intact.
            // Otherwise the string is split by the library helper.
            String[] complexCommandArray = commandArgs != null ? commandArgs : GeneralUtils.utilConvertToComplex(command);

            vk.run(complexCommandArray, workFolder, getApplicationContext());

            Log.i("ffmpeg4android", "vk.run finished.");
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

        } catch (CommandValidationException e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            commandValidationFailedFlag = true;

        } catch (Throwable e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
        } finally {
            // Released in finally so the wake lock does not outlive a failed or thrown run.
            if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.i("ffmpeg4android", "Wake lock released");
            } else {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }

        // Ready to show message to user
        if (commandValidationFailedFlag) {
            commandValidationFailedFlag = false;
            status = "Command Validation Failed";
        } else {
            status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String message = "Check: " + vkLogPath + " for more information.";
                // Only these two exact strings count as failure. Any other status, whatever the
                // log parser returns, leads to the player.
                if (status.equals("Transcoding Status: Failed") || status.equals("Command Validation Failed")) {
                    Toast.makeText(RecordAudioActivity.this, message, Toast.LENGTH_LONG).show();
                    // The screen stays, so it takes touches again.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    Bundle bundle = new Bundle();

                    // The audio path sent on matches the choice made by the Next button: the
                    // stored path when editing with one, otherwise the new recording.
                    if (is_edited) {
                        if (mStrAudioPath == null) {
                            bundle.putString("record_audioPath", outputFile);
                        } else {
                            bundle.putString("record_audioPath", mStrAudioPath);
                        }
                    } else {
                        bundle.putString("record_audioPath", outputFile);
                    }
                    Log.d("SD", "video path Water: " + mStrImageFile);
                    Log.d("SD", "Video Path: " + prefixAudio);
                    Log.d("SD", "Video Path: " + mergedImageAudioFileName);
                    bundle.putInt("media_id", mStrMediaID);
                    bundle.putBoolean("is_edited", is_edited);
                    bundle.putString("final_out_put_path", mergedImageAudioFilePath);
                    bundle.putString("photoPath", photoPath);
                    bundle.putString("cropScale", scale);
                    bundle.putString("media_type", "audio");
                    bundle.putString("image_crop_file", mStrImageFile);
                    bundle.putString("final_video_file_name", mergedImageAudioFileName);
                    bundle.putString("audio_file", prefixAudio);

                    // After Cancel, the player is not opened and the flag is cleared for the next
                    // run.
                    if (!isCancled) {
                        startActivity(PlayerActivity.class, bundle, true);
                    } else {
                        isCancled = false;
                    }
                }
            }
        });
    }

    public void runTranscoding(final String cmd) {
        runTranscoding(cmd, null);
    }

    private void runTranscoding(final String cmd, final String[] args) {
        // The loader's stop flag is cleared before each run: a Cancel on a video screen sets it,
        // and a stale true would end this transcode at once.
        GeneralUtils.stopPro(false);
        // A new dialog is made for every run, and the handler and the progress thread read it
        // through this field.
        progressdialog = new ProgressDialog(this);

        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The dialog passes outside touches through, and the activity window is made untouchable,
        // so the screen behind ignores taps until the flag is cleared on failure.
        progressdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        progressdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        progressdialog.setTitle("Please wait...");
        progressdialog.setProgressNumberFormat(null);
        progressdialog.setMax(100);
        progressdialog.setProgress(0);
        progressdialog.setCancelable(false);

        progressdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ProgressDialog.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                // Order matters: isCancled is set before the abort message, so the UI Runnable
                // skips the player. The abort goes through handler, which calls fExit. The screen
                // then goes to MainActivity and finishAffinity closes this task's activities.
                isCancled = true;
                dialog.dismiss();
                if (progressdialog != null) {
                    progressdialog.dismiss();
                }
                handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                Intent intent = new Intent(RecordAudioActivity.this, MainActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });
        try {
            if (progressdialog != null)
                progressdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The worker calls the blocking loader, then tells handler to close the dialog. The
        // FINISHED message is sent only after the loader returns.
        final Thread workerThread = new Thread() {
            public void run() {
                Log.d("ffmpeg4android", "Worker started");
                try {
                    runTranscodingUsingLoader(cmd, args);
                    handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        };

        workerThread.start();

        final Thread progressThread = new Thread() {
            // Built on the calling thread when this Thread object is created, so vkLogPath must
            // already be set by addWaterMark.
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            public void run() {
                Log.d("ffmpeg4android", "Progress update started");
                try {
                    // Polls every 100 ms while the worker is alive. Values from 1 to 99 update the
                    // bar, 0 is skipped, and 100 resets the calculator and ends the loop. For
                    // example, a read of 37 sets the bar to 37.
                    while (workerThread.isAlive()) {
                        sleep(100);
                        int progress = pc.calcProgress();
                        if (progress != 0 && progress < 100) {
                            if (progressdialog != null)
                                progressdialog.setProgress(progress);
                        } else if (progress == 100) {
                            Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                            pc.initCalcParamsForNextInter();
                            break;
                        }
                    }

                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        };
        progressThread.start();
    }

    /**
     * Created on the main thread with the activity, so dismiss and fExit run there. Both messages
     * close the dialog, but only STOP_TRANSCODING_MSG, and only with a loader present, aborts it.
     * Nothing is done when the dialog field is null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            Log.i("ffmpeg4android", "Handler got message");
            if (progressdialog != null) {
                progressdialog.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG && vk != null) {
                    Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                    vk.fExit(getApplicationContext());
                }
            }
        }
    };

    @Override
    public void onResult(boolean failed, boolean flag) {
        Bundle bundle = new Bundle();
        if (is_edited) {
            bundle.putString("record_audioPath", mStrAudioPath);
        } else {
            bundle.putString("record_audioPath", outputFile);
        }
        Log.d("SD", "video path Water: " + mStrImageFile);
        Log.d("SD", "Video Path: " + prefixAudio);
        Log.d("SD", "Video Path: " + mergedImageAudioFileName);
        bundle.putInt("media_id", mStrMediaID);
        bundle.putBoolean("is_edited", is_edited);
        bundle.putString("final_out_put_path", mergedImageAudioFilePath);
        bundle.putString("photoPath", photoPath);
        bundle.putString("cropScale", scale);
        bundle.putString("media_type", "audio");
        bundle.putString("image_crop_file", mStrImageFile);
        bundle.putString("final_video_file_name", mergedImageAudioFileName);

        bundle.putString("audio_file", prefixAudio);
        if (!isCancled) {
            startActivity(PlayerActivity.class, bundle, true);
        } else {
            isCancled = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming releases the player and finishes. A recorder still running is left to
        // onDestroy, which stops and releases it. Declining only closes the dialog.
        AlertUtils.showConfirmAlertYesNo(this, getString(R.string.alert_lost_data), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (myPlayer != null) {
                    myPlayer.stop();
                    myPlayer.release();
                    myPlayer = null;
                }
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("SD", "onStop()");
    }
}
