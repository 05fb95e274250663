/*
 * Shows the finished media as a looping video preview and offers three ways to redo it: re-crop
 * the current photo, pick a new photo from gallery or camera, or replace the sound or clip by
 * recording or by picking and trimming a video. onCreate calls initView, which finds the views and
 * reads the launching intent through getIntentData. The intent values (media id, paths, media
 * type, crop scale) are kept in fields and copied into Bundles for the crop, record, select and
 * trim screens. onActivityResult copies a picked gallery video to a cache file and hands it to the
 * trimmer with its duration; it forwards every other result to imageSelectUtils, whose callbacks
 * end in goToCropping.
 */
package com.app.yadayada.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.yadayada.R;
import com.app.yadayada.permission.MultiplePermissionCallback;
import com.app.yadayada.permission.Permission;
import com.app.yadayada.utils.AlertUtils;
import com.app.yadayada.utils.FileUtils;
import com.app.yadayada.utils.ImageSelectUtilsNew;
import com.app.yadayada.videocrop.features.select.VideoSelectActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class EditMediaActivity extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = EditMediaActivity.class.getSimpleName();
    /**
     * Request code for the gallery video picker. onActivityResult uses it to tell that result
     * apart from the results it forwards to imageSelectUtils.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 101;
    private MediaController mediaController;
    /**
     * File URI of the final output video. getIntentData sets it only when a photo path was passed,
     * and onResume replays it only when it is non-null.
     */
    private Uri uri;
    private VideoView videoView;
    private TextView mTxtChangePhotoSize, mTxtNewPhoto, mTxtNewVideo;
    /**
     * mStrMediaType starts as "orignal", but getIntentData overwrites it with the "media_type"
     * extra whenever extras exist, and that is null if the extra is missing. The value "audio"
     * decides whether the recorded audio path or the recorded video path is forwarded to the crop
     * screen.
     */
    private String mStrFinalOutPutPath, mStrRecordVideoPath, mStrRecordAudioPath, mStrMediaType = "orignal", mStrCropPhotoPath,photoPath, scale;
    /**
     * Media id from the "media_id" extra, 0 when absent. Every Bundle built here forwards it.
     */
    private int mStrMediaID;
    /**
     * Shared Bundle: the new-video option in onClick fills it, then trimeVideo and
     * startTrimActivity add to it. trimeVideo creates and stores it if it is still null;
     * startTrimActivity falls back to plain intent extras.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_media);
        // Portrait is requested here for every API level, and again in onResume and onPause on API
        // 27 and above.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        findviewbyToolbar(getResources().getString(R.string.title_edit));
        findViewById(R.id.iv_toolbar_back).setVisibility(View.GONE);
        findViewById(R.id.iv_toolbar_close).setVisibility(View.VISIBLE);

        // initView must run after setContentView, because it looks up views and, through
        // getIntentData, may start playback on the video view.
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applies sensor portrait again on API 27 (O_MR1) and above each time the screen comes to
        // the front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Sets the URI again and starts playback on each return, because onPause pauses it. When
        // no photo path was passed, uri stays null and nothing plays.
        if (uri != null && !TextUtils.isEmpty(uri.toString()))
        {
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Pauses only a playing view. onResume later restarts it through a fresh setVideoURI.
        if (videoView.isPlaying())
        {
            videoView.pause();
        }
    }

    /**
     * This method use view initialization
     */
    private void initView()
    {
        videoView = findViewById(R.id.videoViewEditMedia);
        mTxtChangePhotoSize = findViewById(R.id.textChangePhoto);
        mTxtNewPhoto = findViewById(R.id.textNewPhoto);
        mTxtNewVideo = findViewById(R.id.textNewVideo);
        // The controller is anchored to the video view so that any controls it shows line up with
        // the preview.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // Looping is turned on once the player is prepared, so the preview repeats until onPause
        // stops it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mp.setLooping(true);
            }
        });
        // Intent data is read only after videoView is assigned, because getIntentData may start
        // playback on it. The click listeners are set afterwards.
        getIntentData();
        mTxtChangePhotoSize.setOnClickListener(this);
        mTxtNewPhoto.setOnClickListener(this);
        mTxtNewVideo.setOnClickListener(this);
    }

    /**
     * this method use initialized INTENT data
     */
    private void getIntentData()
    {
        // Without any extras, every path field stays null and mStrMediaType keeps "orignal".
        if (getIntent().getExtras() != null)
        {
            // intent params
            mStrMediaID = getIntent().getIntExtra("media_id", 0);
            // final_out_put_path is the file that gets previewed. Callers that pass photoPath must
            // also pass it, because new File(null) throws NullPointerException.
            mStrFinalOutPutPath = getIntent().getStringExtra("final_out_put_path");
            scale = getIntent().getStringExtra("cropScale");
            mStrCropPhotoPath = getIntent().getStringExtra("crop_photoPath");
            mStrRecordVideoPath = getIntent().getStringExtra("record_videoPath");
            mStrRecordAudioPath = getIntent().getStringExtra("record_audioPath");
            mStrMediaType = getIntent().getStringExtra("media_type");
            photoPath = getIntent().getStringExtra("photoPath");


            Log.i(TAG, "Media:" + mStrRecordAudioPath);
            Log.i(TAG, "mStrMediaID:" + mStrMediaID);
            Log.i(TAG, "RECORD_VIDEO_PATH:" + mStrRecordVideoPath);
            Log.i(TAG, "RECORD_AUDIO_PATH:" + mStrRecordAudioPath);
            Log.i(TAG, "CROP_SCALE:" + scale);
            Log.i(TAG, "mStrMediaType:" + mStrMediaType);

            // The preview depends on photoPath being non-empty, yet the file it plays is
            // mStrFinalOutPutPath, not photoPath.
            if (!TextUtils.isEmpty(photoPath))
            {
                // set Video
                uri = Uri.fromFile(new File(mStrFinalOutPutPath));
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                videoView.start();
            }
            else
            {
                // show alert
                openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, view ->
                {
                    if (bottomSheetDialog != null)
                    {
                        bottomSheetDialog.dismiss();
                    }
                });
            }
        }
        else
        {
            // The same alert is shown when the activity was started with no extras at all.
            openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, view ->
            {
                if (bottomSheetDialog != null)
                {
                    bottomSheetDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.textNewPhoto:
                openImageSelectionBottomDialog();
                break;
            case R.id.textChangePhoto:
                // Calling equals on mStrMediaType requires the "media_type" extra to have been
                // passed. Audio media forward the recorded audio path and any other type forwards
                // the recorded video path. Both branches send is_edited true and old_media_edited
                // "1" for a re-crop of the existing photo.
                if (mStrMediaType.equals("audio"))
                {
                    //go to image crop
                    Bundle bundle = new Bundle();
                    bundle.putInt("media_id", mStrMediaID);
                    bundle.putString("photoPath", mStrCropPhotoPath);
                    bundle.putString("media_type", mStrMediaType);
                    bundle.putString("record_audioPath", mStrRecordAudioPath);
                    bundle.putBoolean("is_edited", true);
                    bundle.putString("old_media_edited", "1");

                    Log.i(TAG, "mStrCropPhotoPath:" + mStrCropPhotoPath);
                    Log.i(TAG, "mStrMediaType:" + mStrMediaType);
                    Log.i(TAG, "mStrRecordAudioPath:" + mStrRecordAudioPath);
                    startActivity(ImageCropActivity.class, bundle, false);
                }
                else
                {
                    //go to image crop
                    Bundle bundle = new Bundle();
                    bundle.putInt("media_id", mStrMediaID);
                    bundle.putString("photoPath", mStrCropPhotoPath);
                    bundle.putString("record_videoPath", mStrRecordVideoPath);
                    bundle.putString("media_type", mStrMediaType);
                    bundle.putBoolean("is_edited", true);
                    bundle.putString("old_media_edited", "1");

                    Log.i(TAG, "mStrCropPhotoPath:" + mStrCropPhotoPath);
                    Log.i(TAG, "mStrRecordVideoPath:" + mStrRecordVideoPath);
                    Log.i(TAG, "mStrMediaType:" + mStrMediaType);
                    startActivity(ImageCropActivity.class, bundle, false);
                }
                break;
            case R.id.textNewVideo:
                // This assigns the field, not a local, so the same Bundle reaches the record
                // screens and is reused by trimeVideo if upload is chosen. old_media_edited "3"
                // marks a media replacement, and the crop width and height are sent empty.
                bundle = new Bundle();
                bundle.putInt("media_id", mStrMediaID);
                bundle.putString("photoPath", mStrCropPhotoPath);
                bundle.putString("record_videoPath", mStrRecordVideoPath);
                bundle.putString("cropScale", scale);
                bundle.putString("media_type", mStrMediaType);
                bundle.putString("old_media_edited", "3");
                bundle.putBoolean("is_edited", true);
                bundle.putString("cropScaleWidth", "");
                bundle.putString("cropScaleHeight", "");

                Log.i(TAG, "cropScale:" + scale);
                Log.i(TAG, "media_id:" + mStrMediaID);

                openMediaSelectionBottomDialog(bundle);
                break;
        }
    }

    private void openMediaSelectionBottomDialog(Bundle bundle)
    {
        // The sheet offers record audio, record video, upload video and cancel. Every option
        // dismisses the sheet after it acts, and both record screens receive the same bundle.
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_bottomsheett_recording, null);
        bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        TextView txtRecordAudio = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_record_audio);
        TextView txtRecordVideo = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_record_video);
        TextView txtUploadVideo = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_upload_video);

        TextView txtCancel = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_record_media_cancel);

        txtRecordAudio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(RecordAudioActivity.class, bundle, false);
                bottomSheetDialog.dismiss();
            }
        });
        txtRecordVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(RecordVideoActivityNew.class, bundle, false);
                bottomSheetDialog.dismiss();
            }
        });
        txtUploadVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Upload goes through trimeVideo to VideoSelectActivity, not through the system
                // picker in uploadVideo.
                trimeVideo();
                bottomSheetDialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    private void trimeVideo()
    {
        Intent intent = new Intent(EditMediaActivity.this, VideoSelectActivity.class);

        // When onClick has filled the field bundle, it is reused so its paths and old_media_edited
        // "3" are kept, and cropScale, is_edited and media_id are overwritten. Otherwise a new
        // Bundle with only those three keys is created and stored in the field.
        if (bundle != null)
        {
            bundle.putString("cropScale", scale);
            bundle.putBoolean("is_edited", true);
            bundle.putInt("media_id", mStrMediaID);
            intent.putExtras(bundle);
        }
        else
        {
            bundle = new Bundle();
            bundle.putString("cropScale", scale);
            bundle.putBoolean("is_edited", true);
            bundle.putInt("media_id", mStrMediaID);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    private void uploadVideo()
    {
        // Adding the two results works as a combined test: PERMISSION_GRANTED is 0 and
        // PERMISSION_DENIED is -1, so the sum is 0 only when both are granted. For example, -1 + 0
        // = -1 takes the request branch.
        int checkPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if (checkPermission != PackageManager.PERMISSION_GRANTED)
        {
            Permission[] permissions = new Permission[]{
                    Permission.CAMERA,
                    Permission.WRITE_EXTERNAL_STORAGE
            };
            // The picker opens only when every requested permission is granted. A denial only
            // logs, and the picker does not open.
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback()
            {
                @Override
                public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions)
                {
                    if (allGranted)
                    {
                        //upload video
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("video/*");
                        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> permanantlyDeniedPermissions)
                {
                    Log.e("onDenied:", "--onPermissionDenied");
                }
            });
        }
        else
        {
            //upload video
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
        }
    }

    public String getImagePathFromInputStreamUri(Uri uri)
    {
        InputStream inputStream = null;
        String filePath = null;

        // Only URIs with an authority, such as content URIs, are read. A URI without one returns
        // null at once with no toast.
        if (uri.getAuthority() != null)
        {
            try
            {
                // The stream is copied into a cache file so that later steps get a real file path
                // instead of a content URI.
                inputStream = getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(inputStream);
                filePath = photoFile.getPath();

            }
            catch (FileNotFoundException e) {
                // path stays null
            }
            catch (IOException e) {
                // path stays null
            }
            finally {
                // A null stream here means openInputStream failed, so the toast is shown and null
                // is returned. If copying fails after the stream opened, the stream is closed, no
                // toast appears, and the caller shows its own message for the null path.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    } else {
                        Toast.makeText(this, "Some thing went wrong. Please select video again.", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    private File createTemporalFileFrom(InputStream inputStream) throws IOException
    {
        File targetFile = null;
        // A null stream returns null without creating any file.
        if (inputStream != null)
        {
            int read;
            byte[] buffers = new byte[8192];
            // The file name is fixed inside the external cache directory, so each pick overwrites
            // the previous copy.
            targetFile = new File(getExternalCacheDir(), "tempFile.mp4");
            OutputStream outputStream = new FileOutputStream(targetFile);
            // Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte stream
            // is written as 8192, 8192 and 3616 bytes.
            while ((read = inputStream.read(buffers)) != -1)
            {
                outputStream.write(buffers, 0, read);
            }
            outputStream.flush();
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return targetFile;
    }

    private void startTrimActivity(@NonNull Uri uri)
    {
        Intent intent = new Intent(this, TrimmerActivity.class);

        Log.d("TAG SD:", "URI: " + uri);
        // With the field bundle present, the trimmer keys are added to it, keeping the paths set
        // by onClick. Without it, the same keys go straight onto the intent. The video path comes
        // from FileUtils.getPath for the URI, and the duration comes from getMediaDuration.
        if (bundle != null)
        {
            Log.d("TAG SD:", "URI: 1");
            Log.d("TAG SD:", "" + mStrMediaID);
            Log.d("cropScale", scale);
            Log.d("TAG SD:", "URI: " + bundle.getString("photoPath"));
            bundle.putString(TrimmerActivity.EXTRA_VIDEO_PATH, FileUtils.getPath(this, uri));
            bundle.putString("cropScale", scale);
            bundle.putBoolean("is_edited", true);
            bundle.putInt("media_id", mStrMediaID);
            bundle.putInt(TrimmerActivity.VIDEO_TOTAL_DURATION, getMediaDuration(uri));
            intent.putExtras(bundle);
        }
        else
        {
            Log.d("TAG SD:", "URI: 2");
            intent.putExtra(TrimmerActivity.EXTRA_VIDEO_PATH, FileUtils.getPath(this, uri));
            intent.putExtra("cropScale", scale);
            intent.putExtra("is_edited", true);
            intent.putExtra("media_id", mStrMediaID);
            intent.putExtra(TrimmerActivity.VIDEO_TOTAL_DURATION, getMediaDuration(uri));
        }
        startActivity(intent);
    }

    private int getMediaDuration(Uri uriOfFile)
    {
        // MediaPlayer.create returns null when it cannot prepare the URI, so this needs a playable
        // file. getDuration reports milliseconds, so a 12.5 second clip gives 12500.
        MediaPlayer mp = MediaPlayer.create(this, uriOfFile);
        return mp.getDuration();
    }

    /**
     * This method use to open bottom dialog for Image upload and take a photo
     */
    private void openImageSelectionBottomDialog()
    {
        // The gallery and camera options both go through uploadPic, with "Browse" or "Camera"
        // matched case-insensitively there. Each option dismisses the sheet after starting.
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_bottomsheett_photo_option, null);
        bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(sheetView);

        TextView txtGallery = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_pick_image_gallery);
        TextView txtCamera = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_pick_image_camera);
        TextView txtCancel = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_pick_image_cancel);

        txtGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                uploadPic("Browse");
                bottomSheetDialog.dismiss();
            }
        });

        txtCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                uploadPic("Camera");
                bottomSheetDialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * This method use to open image selection
     */
    private void uploadPic(String upload_type)
    {
        Permission[] permissions = null;
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // The Permission array is built only on API 23 and above. Below that, a non-zero sum takes
        // the request branch, does nothing, and the tap has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            permissions = new Permission[]{
                    Permission.CAMERA,
                    Permission.WRITE_EXTERNAL_STORAGE
            };
        }
        // As in uploadVideo, the sum of the two checks is 0 only when both storage and camera are
        // granted. Only then does selection start without asking.
        if (checkPermission != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback()
                {
                    @Override
                    public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions)
                    {
                        if (allGranted)
                        {
                            // After a full grant, the same gallery or camera flow runs as in the
                            // already-granted branch. A partial grant does nothing.
                            if (upload_type.equalsIgnoreCase("Browse"))
                            {
                                imageSelectUtils.selectImageGallery(new ImageSelectUtilsNew.SelectedImage()
                                {
                                    @Override
                                    public void imagePath(String path)
                                    {
                                        // The chosen image path goes straight to goToCropping.
                                        // Selection failures are ignored.
                                        goToCropping(path);
                                    }

                                    @Override
                                    public void imageSelectionFailure()
                                    {
                                    }
                                });
                            }
                            else if (upload_type.equalsIgnoreCase("Camera"))
                            {
                                imageSelectUtils.selectImageCamera(new ImageSelectUtilsNew.SelectedImage()
                                {
                                    @Override
                                    public void imagePath(String path)
                                    {
                                        goToCropping(path);
                                    }

                                    @Override
                                    public void imageSelectionFailure()
                                    {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> permanantlyDeniedPermissions)
                    {
                        // On denial, an alert is shown whose click handler opens this app's system
                        // settings page so the user can grant the permissions there.
                        AlertUtils.showSimpleAlert(EditMediaActivity.this,
                                getString(R.string.app_name),
                                "To continue, give Cargo Crew access to your camera and storage.",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        openPermissionSettings(EditMediaActivity.this);
                                    }
                                });
                    }
                });
            }
        }
        else
        {
            // Both permissions are already granted, so selection starts at once. Its result
            // returns through onActivityResult to imageSelectUtils.
            if (upload_type.equalsIgnoreCase("Browse"))
            {
                imageSelectUtils.selectImageGallery(new ImageSelectUtilsNew.SelectedImage()
                {
                    @Override
                    public void imagePath(String path)
                    {
                        goToCropping(path);
                    }

                    @Override
                    public void imageSelectionFailure()
                    {

                    }
                });
            }
            else if (upload_type.equalsIgnoreCase("Camera"))
            {
                imageSelectUtils.selectImageCamera(new ImageSelectUtilsNew.SelectedImage()
                {
                    @Override
                    public void imagePath(String path)
                    {
                        goToCropping(path);
                    }

                    @Override
                    public void imageSelectionFailure()
                    {

                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the gallery video request is handled here; every other request code goes to
        // imageSelectUtils. A non-OK video result is dropped without a message.
        if (requestCode == REQUEST_TAKE_GALLERY_VIDEO)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                {
                    //the selected video uri
                    Uri selectedVideoUri = data.getData();
                    // The picked URI is first copied to the cache file. The trimmer then gets a
                    // file URI for that copy, not the original content URI.
                    String selectedVideoPath = getImagePathFromInputStreamUri(selectedVideoUri);
                    if(!TextUtils.isEmpty(selectedVideoPath)){
                        Log.d("TAG SD:", "selectedVideosPath: " + selectedVideoPath);
                        startTrimActivity(Uri.fromFile(new File(selectedVideoPath)));
                    }else{
                        Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            // Image picks started by imageSelectUtils come back through this call, which then
            // reaches the SelectedImage callbacks and goToCropping.
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void goToCropping(String path)
    {
        // Follows the same audio and other split as the change-photo option, but sends the newly
        // picked path as photoPath, adds no is_edited flag, and marks the edit with
        // old_media_edited "2".
        if (mStrMediaType.equals("audio"))
        {
            //go to image crop
            Bundle bundle = new Bundle();
            bundle.putString("photoPath", path);
            bundle.putString("media_type", mStrMediaType);
            bundle.putString("record_audioPath", mStrRecordAudioPath);
            bundle.putInt("media_id", mStrMediaID);
            bundle.putString("old_media_edited", "2");
            Log.i(TAG, "mStrCropPhotoPath:" + mStrCropPhotoPath);
            Log.i(TAG, "mStrMediaType:" + mStrMediaType);
            Log.i(TAG, "mStrRecordAudioPath:" + mStrRecordAudioPath);
            startActivity(ImageCropActivity.class, bundle, false);
        }
        else
        {
            //go to image crop
            Bundle bundle = new Bundle();
            bundle.putString("photoPath", path);
            bundle.putString("record_videoPath", mStrRecordVideoPath);
            bundle.putString("media_type", mStrMediaType);
            bundle.putInt("media_id", mStrMediaID);
            bundle.putString("old_media_edited", "2");
            Log.i(TAG, "mStrCropPhotoPath:" + mStrCropPhotoPath);
            Log.i(TAG, "mStrRecordVideoPath:" + mStrRecordVideoPath);
            Log.i(TAG, "mStrMediaType:" + mStrMediaType);
            Log.i(TAG, "MEDIA_ID:" + mStrMediaID);
            startActivity(ImageCropActivity.class, bundle, false);
        }
    }

    public static void openPermissionSettings(final Activity context)
    {
        // Opens this app's details page in system settings, built from its package name. The
        // new-task flag lets the page start as its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
