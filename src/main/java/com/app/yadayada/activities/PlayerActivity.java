/*
 * Plays back a finished media video and lets the user save it to the local database, share it, or
 * discard it. Intent extras supply the file paths, media type, crop scale and edit state;
 * getIntentData copies them into fields and starts looping playback sized to the clip. The Save
 * button, the close button and the back key all end in saveMedia or a discard path, and both
 * return to MainActivity through finishAffinity. The share buttons build a URI to the final output
 * file and hand it to Instagram, Facebook or a system chooser.
 */
package com.app.yadayada.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.yadayada.R;
import com.app.yadayada.database.DBHelper;
import com.app.yadayada.utils.Pref;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;

public class PlayerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PlayerActivity";
    private VideoView videoView;
    /**
     * Rebuilt from mStrFinalOutPutPath before each playback or share, so its last value depends on
     * which action ran most recently.
     */
    private Uri uri;
    private String photoPath;
    private String mStrImageFileName, mStrAudioFileName, mStrFinalVideoFileName;
    private String mStrRecordVideoPath;
    private String mStrRecordAudioPath;
    private String mStrFinalOutPutPath;
    private String mStrMediaType;
    /**
     * Row ID of the stored media item, read from the "media_id" extra; it stays 0 when that extra
     * is absent and is only used when is_edited is true.
     */
    private int mStrMediaID;
    /**
     * Chooses between updating an existing row and inserting a new one on save, and stops the
     * discard path from deleting files that belong to an already saved item.
     */
    private boolean is_edited;
    /**
     * Crop scale string from the "cropScale" extra; it is stored with the media row and drives the
     * video layout choice in getIntentData.
     */
    private String scale;
    private ProgressDialog progressDialog;
    private ImageView ivBack;
    private LinearLayout mllMore;
    private ImageView mIvInstagram, mIvFacebook;
    private DBHelper db;
    private MediaController mediaController;
    /**
     * Filled first from file metadata in getIntentData and later replaced by the player's own
     * values once the clip is prepared.
     */
    private int videoHeight;
    private int videoWidth;
    private ShareDialog shareDialog;
    private ShareVideoContent shareVideoContent;
    /**
     * When true, the Save button is hidden and both back and close simply finish the activity
     * without offering the save-or-discard dialog.
     */
    private boolean onlySharing;
    private int PICK_VIDEO_REQUEST=2;
    private TextView mTxtSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by ID and
        // would get null otherwise.
        setContentView(R.layout.activity_player);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        //add toolbar
        findviewbyToolbar(getResources().getString(R.string.title_share));
        initView();
    }

    /**
     * Restarts playback from the final output path each time the activity resumes, so a clip
     * paused in onPause starts again on return; on first launch this runs right after
     * getIntentData has already started it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (!TextUtils.isEmpty(mStrFinalOutPutPath)) {
            uri = Uri.fromFile(new File(mStrFinalOutPutPath));
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Pauses only a playing view, so a clip that was never started is left alone.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Looks up the views, installs the prepared listener and click handlers, then reads the
     * intent; the listener is set before getIntentData starts playback so the first prepare event
     * is not missed.
     */
    private void initView() {
        shareDialog = new ShareDialog(this);

        ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close));
        videoView = findViewById(R.id.videoView1);
        mIvInstagram = findViewById(R.id.ivInstagram);
        mIvFacebook = findViewById(R.id.fb_share_button);
        mllMore = findViewById(R.id.ll_more);
        mTxtSave=findViewById(R.id.txtSave);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // Looping is turned on once the clip is prepared, so the preview repeats until the
        // activity pauses. The size read here overwrites the size parsed from metadata in
        // getIntentData.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                Log.d("SD", "videoHeight: " + videoWidth + " :: " + videoHeight);
            }
        });

        findViewById(R.id.txtSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMedia();
            }
        });

        // Runs before db is created; this is harmless because db is only used from click handlers
        // that fire after initView returns.
        getIntentData();
        ivBack.setOnClickListener(this);
        mIvInstagram.setOnClickListener(this);
        mIvFacebook.setOnClickListener(this);
        mllMore.setOnClickListener(this);
        db=new DBHelper(this);

    }

    /**
     * Both branches store the same path, type and scale fields taken from the intent; only the
     * presence of an existing row decides between update and insert.
     */
    private void saveMedia(){
        if(is_edited){
            updateMediaItem(mStrMediaID);
        }else {
            insertMediaList(photoPath, mStrRecordVideoPath, mStrRecordAudioPath, mStrFinalOutPutPath, mStrMediaType, scale);
        }
    }

    /**
     * Any positive count of changed rows counts as success and leaves for MainActivity, clearing
     * this activity and those below it in the task; zero shows a toast and keeps the user here.
     */
    private void updateMediaItem(int ID){
        long updatedRows= db.updateMediaItem(ID,photoPath, mStrRecordVideoPath, mStrRecordAudioPath, mStrFinalOutPutPath, mStrMediaType, scale);
        if(updatedRows>0){
            startActivity(MainActivity.class, null, true);
            finishAffinity();
        }else {
            Toast.makeText(getApplicationContext(),"Some things is wrong updating", Toast.LENGTH_LONG).show();
        }
    }
    private void insertMediaList(String path, String recordVideoPath, String recordAudioPath, String finalOutPutPath, String mediaType, String scale) {

        // A positive row ID is success; on zero or a negative value the user stays on this screen
        // with a toast and the paywall flag is not set.
        long insertID= db.insertMediaList(path,recordVideoPath,recordAudioPath,finalOutPutPath,mediaType,scale);
        if(insertID>0){
            Pref.setValueboolean(this, "com.app.yadayada.paywall",true);
            startActivity(MainActivity.class, null, true);
            finishAffinity();
        }else {
            Toast.makeText(getApplicationContext(),"Some things is wrong inserting", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With extras present, every field is read from the intent, playback starts, and the view is
     * resized from the clip's stored size; with no extras at all, only an alert is shown and the
     * fields keep their defaults.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mStrMediaID = getIntent().getIntExtra("media_id",0);
            is_edited = getIntent().getBooleanExtra("is_edited",false);
            mStrFinalOutPutPath = getIntent().getStringExtra("final_out_put_path");
            mStrRecordVideoPath = getIntent().getStringExtra("record_videoPath");
            mStrRecordAudioPath = getIntent().getStringExtra("record_audioPath");
            photoPath = getIntent().getStringExtra("photoPath");
            mStrMediaType = getIntent().getStringExtra("media_type");
            scale = getIntent().getStringExtra("cropScale");

            mStrAudioFileName = getIntent().getStringExtra("audio_file");
            mStrImageFileName = getIntent().getStringExtra("image_crop_file");
            mStrFinalVideoFileName = getIntent().getStringExtra("final_video_file_name");

            Log.i(TAG, "FinalOutPutPath:" + mStrFinalOutPutPath);
            Log.i(TAG, "RecordVideoPath:" + mStrRecordVideoPath);
            Log.i(TAG, "RecordAudioPath:" + mStrRecordAudioPath);
            Log.i(TAG, "PhotoPath:" + photoPath);
            Log.i(TAG, "MediaType:" + mStrMediaType);
            Log.i(TAG, "MediaID:" + mStrMediaID);
            Log.i(TAG, "is_edited:" + is_edited);
            Log.i(TAG, "scale:" + scale);
            Log.i(TAG, "AudioFileName:" + mStrAudioFileName);
            Log.i(TAG, "ImageFileName:" + mStrImageFileName);
            Log.i(TAG, "FinalVideoFileName:" + mStrFinalVideoFileName);
            facebookEventContentView();
            // The Save button is hidden only when the key exists and is true; if the key exists
            // but is false, the visibility from the layout is left unchanged.
            if (bundle.containsKey("only_sharing")) {
                onlySharing = getIntent().getBooleanExtra("only_sharing", false);
                Log.d("SD", "onlySharing: " + onlySharing);
                if (onlySharing)
                    mTxtSave.setVisibility(View.GONE);
            }
            else mTxtSave.setVisibility(View.VISIBLE);
            Log.d("30/08","mStrFinalOutPutPath: "+mStrFinalOutPutPath);
            // Playback uses a plain file URI because the file is read inside this app; the content
            // URIs in the share handlers are needed only for other apps.
            uri = Uri.fromFile(new File(mStrFinalOutPutPath));
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The retriever is released once the size is read.
            retriever.setDataSource(mStrFinalOutPutPath);
            String height;
            String width;
            // The rotation key exists only from API 17, so it is read on those versions and only
            // logged; it does not affect the size used below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String rotation =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                Log.d(TAG, "Rotation: "+rotation);
            }
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The metadata values are decimal strings in pixels, for example "1280" and "720",
            // which become videoHeight 1280 and videoWidth 720.
            videoHeight=Integer.parseInt(height);
            videoWidth=Integer.parseInt(width);
            Log.d("SD", "videoHeight: " + videoWidth + " :: " + videoHeight);
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            // A "1080:1350" crop wraps the clip in both directions; otherwise a taller clip, such
            // as 720 wide by 1280 high, takes the full screen height, a wider one takes the full
            // screen width, and an exactly square clip keeps its existing layout params.
            if(scale.equalsIgnoreCase("1080:1350")){
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
            }else if (videoHeight > videoWidth) {
                Log.d("DS", "Port");
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenHeight));

            } else if (videoHeight < videoWidth) {
                Log.d("DS", "Land");
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            videoView.requestLayout();

        } else {
            // Shown when the activity was started with no extras; the button only dismisses the
            // inherited bottomSheetDialog and does not close the activity.
            openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.dismiss();
                }
            });
        }
    }

    /**
     * Turns on SDK debug output with app-event logging, then records one content-view event, once
     * per call to getIntentData.
     */
    private void facebookEventContentView() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(AppEventsConstants.EVENT_NAME_CONTENT_VIEW);
    }

    /**
     * All share branches resolve the file URI the same way; close either finishes directly or asks
     * first, depending on onlySharing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                if (!onlySharing)
                    showAlertDialog();
                else finish();
                break;
            case R.id.ll_more:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri =Uri.fromFile(new File(mStrFinalOutPutPath));
                } else {
                    uri = FileProvider.getUriForFile(mContext, "com.app.yadayada.fileprovider", new File(mStrFinalOutPutPath));
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("video/*");
                startActivity(Intent.createChooser(share, "Share to..."));
                break;
            case R.id.ivInstagram:
                // If Instagram is not installed, only a toast is shown and no share intent is
                // started.
                boolean isInstagramExist = isPackageInstalled(mContext, "com.instagram.android");
                if (isInstagramExist) {
                    createInstagramIntent();
                } else {
                    Toast.makeText(mContext, "You do not have either Instagram application or not logged in into Instagram.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fb_share_button:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(new File(mStrFinalOutPutPath));
                } else {
                    uri = FileProvider.getUriForFile(mContext, "com.app.yadayada.fileprovider", new File(mStrFinalOutPutPath));
                }
                Log.i(PlayerActivity.class.getSimpleName(), "URI:" + uri);
                // With the Facebook app present, the video goes through the SDK share dialog in
                // automatic mode; without it, a toast is shown and the generic send chooser below
                // is used instead.
                boolean isfbExist = isPackageInstalled(mContext, "com.facebook.katana");
                if (isfbExist) {
                    ShareVideo shareVideo = new ShareVideo.Builder()
                            .setLocalUrl(uri)
                            .build();
                    ShareMediaContent shareMediaContent = new ShareMediaContent.Builder()
                            .addMedium(shareVideo)
                            .build();
                    ShareDialog shareDialog = new ShareDialog(this);
                    // Show facebook ShareDialog
                    shareDialog.show(shareMediaContent, ShareDialog.Mode.AUTOMATIC);
                } else {
                    Toast.makeText(mContext, "You do not have either Facebook application or not logged in into Facebook.", Toast.LENGTH_SHORT).show();
                    // The fallback sends the same URI with a video MIME type, so any app that
                    // accepts video can receive it.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
                break;
        }
    }

    /**
     * Unless the activity is only for sharing, back does not leave at once; it opens the
     * save-or-discard dialog, whose buttons handle navigation.
     */
    @Override
    public void onBackPressed() {

        if(!onlySharing) {
            showAlertDialog();

        }else super.onBackPressed();

    }

    /**
     * Builds a bottom-sheet style dialog from a shared layout, with "yes" meaning save and "no"
     * meaning leave without saving.
     */
    private void showAlertDialog(){
        final Dialog dialog = new Dialog(mContext, R.style.BottomSheetDialog);
        dialog.setContentView(R.layout.dialog_bottomsheett_common);
        dialog.setTitle("Title...");
        TextView textView = dialog.findViewById(R.id.txt_alert_title);
        textView.setText(getResources().getString(R.string.app_name));
        ((TextView) dialog.findViewById(R.id.txt_alert_message)).setText(getResources().getString(R.string.close_alert));
        TextView txt_button_done = dialog.findViewById(R.id.txt_alert_ok);
        txt_button_done.setText(getResources().getString(R.string.yes));
        // saveMedia navigates away only when the database write succeeds; on failure its toast
        // shows, but the dialog still closes and the paywall flag is still set.
        txt_button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedia();
                Pref.setValueboolean(PlayerActivity.this, "com.app.yadayada.paywall",true);
                dialog.dismiss();
            }
        });

        TextView txt_button_cancel = dialog.findViewById(R.id.txt_alert_cancel);
        txt_button_cancel.setText(getResources().getString(R.string.no));
        // Files are deleted only for a new, unsaved item; for an edited item the stored row still
        // points at them, so they are kept, and in both cases the user returns to MainActivity.
        txt_button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_edited) {
                    deleteMediaFile();
                    Pref.setValueboolean(PlayerActivity.this, "com.app.yadayada.paywall", true);
                }
                startActivity(MainActivity.class, null, true);
                finishAffinity();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Uses the same version-dependent URI rule as the other share buttons, then limits the send
     * intent to the Instagram package.
     */
    private void createInstagramIntent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(mStrFinalOutPutPath));
        } else {
            uri = FileProvider.getUriForFile(mContext, "com.app.yadayada.fileprovider", new File(mStrFinalOutPutPath));
        }
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        // Set the MIME type
        share.setType("video/*");
        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Asks for the receiving activity to open as its own document in the recents list rather
        // than inside this task.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        share.setPackage("com.instagram.android");
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Overrides the context method to take an absolute path instead of a private file name; it
     * returns false only when an exception is thrown, so a missing file or an empty or null path
     * also returns true.
     */
    @Override
    public boolean deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File myFile = new File(filePath);
            try {
                if (myFile.exists()) {
                    myFile.delete();
                } else {
                    Log.i(TAG, "File is not exist.");
                }
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * An "audio" media type deletes the photo, recorded audio and final output; any other type
     * deletes the photo, recorded video and final output, and empty or null paths are skipped by
     * deleteFile.
     */
    private void deleteMediaFile() {
        Log.i(TAG, "Deleting files");
        if (mStrMediaType.equals("audio")) {

            Log.i("SD:",photoPath);
            Log.i("SD:",mStrRecordAudioPath);
            Log.i("SD:",mStrFinalOutPutPath );

            deleteFile(photoPath);
            deleteFile(mStrRecordAudioPath);
            deleteFile(mStrFinalOutPutPath);
        } else {
            deleteFile(photoPath);
            deleteFile(mStrRecordVideoPath);
            deleteFile(mStrFinalOutPutPath);
        }
    }

    /**
     * Asking the package manager for the package's info succeeds only for an installed package;
     * NameNotFoundException is turned into false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
