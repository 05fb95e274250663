/*
 * Runs the home screen, which shows saved media rows from DBHelper in a two-column grid and starts
 * the new-photo flow. Tapping the add-photo area checks two stored booleans and then either opens
 * a photo source sheet or opens PricingActivity. From the sheet, SelectPicture secures permissions
 * and launches the camera or the gallery picker for a result. onActivityResult turns that result
 * into a file path that goToCropping sends to ImageCropActivity. Grid taps come back through the
 * MediaOption callbacks with positions into mediaLists, which this activity shares with its
 * adapter. mImageCaptureUri carries the camera target from launch to result, across recreation
 * too.
 */
package com.app.yadayada.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yadayada.R;
import com.app.yadayada.adapter.SavedMediaListAdapter;
import com.app.yadayada.database.DBHelper;
import com.app.yadayada.interfaces.MediaOption;
import com.app.yadayada.model.SavedMediaList;
import com.app.yadayada.permission.MultiplePermissionCallback;
import com.app.yadayada.permission.Permission;
import com.app.yadayada.utils.AlertUtils;
import com.app.yadayada.utils.FileUtil;
import com.app.yadayada.utils.ImageSelectUtilsNew;
import com.app.yadayada.utils.Pref;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the add-photo area and as the MediaOption callback that the
 * grid adapter calls with an item position.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MediaOption {

    private CoordinatorLayout coordinatorRoot;
    private ImageView ivMainLogo;
    private ConstraintLayout constraintAddNewPhoto;
    private ImageView ivAddNewPhoto;
    private TextView tvAddNewPhoto;
    private RecyclerView mRecyclerSavedMediaList;

    //Camera
    private Uri imageUri;
    /**
     * Set by SelectPicture to the camera's output URI and by the gallery branch of
     * onActivityResult to the picked content URI.
     */
    private Uri mImageCaptureUri;
    /**
     * Assigned only by captureImage; onCaptureImageResult writes a JPEG copy into it.
     */
    private File cameraSaveFile;
    /**
     * Request codes that onActivityResult tells apart; results with any other code go to
     * imageSelectUtils.
     */
    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1003;

    /**
     * Holds whichever sheet was built last. Each opening replaces it, and the anonymous listeners
     * dismiss through this field rather than a local, so they act on the newest sheet.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * The adapter is given this same list object, so deleteMediaItemDB removes from it directly
     * and then notifies the adapter. Nothing in this activity refills it after initView.
     */
    private List<SavedMediaList> mediaLists;
    private String pictureFilePath;
    private SavedMediaListAdapter savedMediaListAdapter;
    private DBHelper db;
    /**
     * Points back to this activity and is what the adapter receives, so grid taps arrive in
     * onClickShareMediaBack and onClickMoreOptionBack.
     */
    private MediaOption mediaOption;

    /**
     * Opens the system App info screen for this package, where the user can grant permissions that
     * were denied. The package: URI is what selects this app rather than another.
     */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The camera's target outlives this activity if the system recreates it meanwhile.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
        }
        // The intent is checked after the grid is built, so a launch that asks for the photo sheet
        // shows it over the filled list.
        initView();
        getIntentData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate under the same key. Null is stored when no capture has
        // been started.
        outState.putParcelable("capture_uri", mImageCaptureUri);
    }

    /**
     * Binds the views, loads every saved row from DBHelper into mediaLists, and attaches the
     * adapter and a grid layout. It runs once per creation of the activity.
     */
    private void initView() {
        coordinatorRoot = findViewById(R.id.coordinator_home_root);
        ivMainLogo = findViewById(R.id.img_home_main_logo);
        constraintAddNewPhoto = findViewById(R.id.constraint_add_new_photo);
        tvAddNewPhoto = findViewById(R.id.txt_home_add_new_photo);
        ivAddNewPhoto = findViewById(R.id.img_home_add_new_photo);
        mRecyclerSavedMediaList = findViewById(R.id.recyclerSavedMedia);


        mediaOption = this;

        clickListeners();

        // The full display width in pixels, not the width of the view, is what the adapter
        // receives.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        /*******************************Saved Media List*********************************/
        mediaLists = new ArrayList<>();
        db = new DBHelper(this);
        mediaLists.addAll(db.getAllSavedMedia());
        // The database returns the newest first, and the grid shows them in that order. Adapter
        // positions are indexes into this list.

        savedMediaListAdapter = new SavedMediaListAdapter(getApplicationContext(), mediaLists, mediaOption, width);
        // Two columns, scrolling vertically. With 5 saved items, positions 0 to 3 fill two rows
        // and position 4 sits alone in the third row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerSavedMediaList.setLayoutManager(gridLayoutManager);
        mRecyclerSavedMediaList.setAdapter(savedMediaListAdapter);
        /*******************************Saved Media List*********************************/
    }

    /**
     * A launch with the boolean extra bottom_layout set to true opens the photo source sheet
     * straight away. A missing bundle or extra counts as false and does nothing.
     */
    private void getIntentData() {
        Intent mIntent = this.getIntent();
        Bundle mBundle = mIntent.getExtras();

        if (mBundle != null) {
            boolean isNewPhotoLayout = mBundle.getBoolean("bottom_layout", false);
            if (isNewPhotoLayout)
                openImageSelectionBottomDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 27 on, the portrait request is set again each time the activity resumes and
        // pauses, in addition to the request in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Rebinds every cell from mediaLists as it stands. The list itself is not reloaded from
        // the database here.
        savedMediaListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private void clickListeners() {
        constraintAddNewPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.constraint_add_new_photo:

                // Both preferences default to false, so a fresh install takes the first branch.
                Boolean productonitem = Pref.getValueboolean(mContext,
                        "com.app.yadayada.paywall", false);
                Boolean productUnlimited = Pref.getValueboolean(mContext,
                        "unlimited_edition", false);

                Log.i("SD:", "Preference:"+productonitem);

                if(!productonitem){
                    openImageSelectionBottomDialog();
                    facebookEventFreeTrial();
                }else{

                    if(productUnlimited){
                        openImageSelectionBottomDialog();
                    }else{
                        Pref.setValueboolean(MainActivity.this,
                                "is_first_run", false);

                        startActivity(PricingActivity.class, null, false);
                    }
                }



                break;

            case R.id.ivSavedMore:
                Toast.makeText(getApplicationContext(),"More Media",Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Turns on Facebook SDK debug logging for app events, then logs StartTrial with a value of 0.0
     * through a new AppEventsLogger on each call.
     */
    private void facebookEventFreeTrial(){

        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        double valueToSum = 0.00;
        // Log Event
        logger.logEvent("StartTrial", valueToSum);

    }

    /**
     * Builds a fresh sheet on each call. Gallery and Camera call SelectPicture with Browse or
     * Camera before dismissing, while Cancel or a touch outside only dismisses.
     */
    private void openImageSelectionBottomDialog(){

        View view =  getLayoutInflater().inflate(R.layout.dialog_bottomsheett_photo_option, null);
        bottomSheetDialog= new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        TextView tvTapGalleryTxt = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_pick_image_gallery);
        TextView tvTapCameraTxt = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_pick_image_camera);
        TextView tvTapCancelTxt = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_pick_image_cancel);

        tvTapGalleryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SelectPicture treats any type other than Camera, ignoring case, as the gallery.
                SelectPicture("Browse");
                bottomSheetDialog.dismiss();

            }
        });


        tvTapCameraTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPicture("Camera");
                bottomSheetDialog.dismiss();
            }
        });


        tvTapCancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });


        bottomSheetDialog.show();

    }

    /**
     * Routes a Browse or Camera request through imageSelectUtils once storage and camera
     * permissions are held. A chosen path goes to goToCropping, and the failure callbacks have
     * empty bodies.
     */
    private void uploadPic(final String upload_type) {
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // is 0 only when both are granted. One denial gives -1 and two give -2.
        int check_permission_cam = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (check_permission_cam != 0) {
            Permission[] permission = new Permission[]{
                    Permission.CAMERA,
                    Permission.WRITE_EXTERNAL_STORAGE
            };

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                permissionActivity.requestPermissions(permission, new MultiplePermissionCallback() {
                    @Override
                    public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                        if (allGranted) {
                            if (upload_type.equalsIgnoreCase("Browse")) {

                                imageSelectUtils.selectImageGallery(new ImageSelectUtilsNew.SelectedImage() {
                                    @Override
                                    public void imagePath(String path) {
                                        goToCropping(path);
                                    }

                                    @Override
                                    public void imageSelectionFailure() {

                                    }
                                });

                            } else if (upload_type.equalsIgnoreCase("Camera")) {

                                imageSelectUtils.selectImageCamera(new ImageSelectUtilsNew.SelectedImage() {
                                    @Override
                                    public void imagePath(String path) {
                                        goToCropping(path);
                                    }

                                    @Override
                                    public void imageSelectionFailure() {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions) {
                        AlertUtils.showSimpleAlert(MainActivity.this, getString(R.string.app_name),
                                "To continue, give Brightline Studio access to your camera and storage.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openPermissionSettings(MainActivity.this);
                                    }
                                });

                    }
                });
            }
        } else {
            if (upload_type.equalsIgnoreCase("Browse")) {
                imageSelectUtils.selectImageGallery(new ImageSelectUtilsNew.SelectedImage() {
                    @Override
                    public void imagePath(String path) {
                        goToCropping(path);
                    }

                    @Override
                    public void imageSelectionFailure() {

                    }
                });

            } else if (upload_type.equalsIgnoreCase("Camera")) {

                imageSelectUtils.selectImageCamera(new ImageSelectUtilsNew.SelectedImage() {
                    @Override
                    public void imagePath(String path) {
                        //Crop image path
                        goToCropping(path);
                    }

                    @Override
                    public void imageSelectionFailure() {

                    }
                });

            }
        }
    }

    /**
     * Reads imageUri both as a file and as a bitmap and writes a quality-100 JPEG of the bitmap
     * into cameraSaveFile. The path of the file resolved from imageUri, not the written copy, is
     * then sent to cropping. An IOException is only printed.
     */
    private void onCaptureImageResult(Intent data) {
        try {
            File actualImage = FileUtil.from(mContext, imageUri);
            Log.d("1209", "actualImage: " + actualImage.getAbsolutePath());
            Bitmap thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = new FileOutputStream(cameraSaveFile);
            fo.write(bytes.toByteArray());
            fo.flush();
            fo.close();

            goToCropping( actualImage.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The photo is read back from mImageCaptureUri, which SelectPicture set just before
            // launching the camera.
            if (requestCode == ACTION_REQUEST_CAMERA) {

                try {
                    Log.d("1209", "mImageCaptureUri: " + mImageCaptureUri);
                    // String.valueOf on the File from FileUtil.from yields its path for
                    // ImageCropActivity. A read error shows a toast instead of cropping.
                    goToCropping(String.valueOf(FileUtil.from(mContext, mImageCaptureUri)));

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Could not read the photo.", Toast.LENGTH_SHORT).show();
                }

            }else if (requestCode == ACTION_REQUEST_GALLERY) {
                Log.e("log_tag", "gallary end:" + System.currentTimeMillis()/1000);


                // The picked URI overwrites the stored camera URI, so after a gallery pick
                // mImageCaptureUri no longer names a camera target.
                mImageCaptureUri = data.getData();
                String imagepath = null;
                try {
                    // This path serves only the extension check below. The path sent on to
                    // cropping comes from a separate copy made by getImagePathFromInputStreamUri.
                    imagepath = String.valueOf(FileUtil.from(mContext, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Could not read the photo.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The check is case-sensitive. A path ending in .gif shows the toast and stops,
                // while one ending in .GIF goes on to cropping.
                if (imagepath.endsWith(".gif")) {
                    Toast.makeText(getApplicationContext(), "You can not select .gif and animated images!", Toast.LENGTH_SHORT).show();
                } else {
                    // getImagePathFromInputStreamUri returns null when it cannot copy the content,
                    // and that null then reaches goToCropping as photoPath.
                    String mGalleryPath = getImagePathFromInputStreamUri(mImageCaptureUri);
                    goToCropping(mGalleryPath);
                }

            }else {

                // Only results with RESULT_OK get here, since this call sits inside the result
                // check.
                imageSelectUtils.onActivityResult(requestCode,resultCode,data);

            }
        }

    }


    /**
     * Copies the content behind a URI into one fixed cache file and returns that file's path. It
     * returns null when the URI has no authority, cannot be opened, or the copy fails. The input
     * stream is closed in every case.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        String imagePath = null;
        InputStream inputStream = null;

        // A URI with no authority yields null without being opened.
        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(inputStream);

                imagePath = photoFile.getPath();

            } catch (FileNotFoundException e) {
                // no readable stream, null is returned
            } catch (IOException e) {
                // copy failed, null is returned
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imagePath;
    }

    /**
     * Streams the input into createTemporalFile's file in 8 KB chunks (8 * 1024 = 8192 bytes). A
     * null stream creates nothing and returns null. FileOutputStream truncates the file, so each
     * copy replaces the previous one, even one whose path was handed out earlier.
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile();
            OutputStream outputStream = new FileOutputStream(targetFile);

            try {
                // read returns -1 at end of stream, and each pass writes only the bytes just read.
                // For example, 20,000 bytes can arrive as reads of 8192, 8192 and 3616.
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } finally {
                // The output is closed on every path, even when the copy threw.
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return targetFile;
    }

    /**
     * The same name in the external cache directory is used every time, so only one copied image
     * exists there at once.
     */
    private File createTemporalFile() {
        return new File(getExternalCacheDir(), "tempFile.jpg"); //change extension if you need
    }

    /**
     * Every photo source ends here: the path goes to ImageCropActivity under photoPath, with
     * media_type set to orignal.
     */
    private void goToCropping(String path) {
        Bundle mBundle = new Bundle();
        mBundle.putString("photoPath", path);
        mBundle.putString("media_type", "orignal");
        startActivity(ImageCropActivity.class, mBundle, false);
    }

    @Override
    public void onClickShareMediaBack(ImageView view, int position) {
        // position indexes mediaLists, in the order the database returned it.
        SavedMediaList savedMedia = mediaLists.get(position);

        String final_out_put_path = savedMedia.getFinal_out_put_path();

        Bundle mBundle = new Bundle();
        mBundle.putString("final_out_put_path", final_out_put_path);
        startActivity(FullScreenPlayerActivity.class, mBundle, false);
    }

    @Override
    public void onClickMoreOptionBack(ImageView view, final int position) {
        View viewBottom = getLayoutInflater().inflate(R.layout.dialog_bottomsheett_media_option, null);
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(viewBottom);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        TextView tvEdit = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_edit);
        TextView tvShare = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_share);
        TextView tvDelete = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_delete);
        TextView tvCancel = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_cancel);

        Boolean productonitem = Pref.getValueboolean(mContext,
                "com.app.yadayada.paywall", false);

        Boolean productUnlimited = Pref.getValueboolean(mContext,
                "unlimited_edition", false);

        Log.i("SD:", "Preference:"+productonitem);
        Log.i("SD:", "Preference:"+productonitem);

        if(productUnlimited){
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editMediaItem(position);

                    bottomSheetDialog.dismiss();
                }
            });

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareMediaItem(position);

                    bottomSheetDialog.dismiss();
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // deleteMediaItemDB asks for confirmation first. This sheet is dismissed while
                    // that dialog stays open.
                    deleteMediaItemDB(position);
                    bottomSheetDialog.dismiss();
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                }
            });

            bottomSheetDialog.show();


        }else{

            Pref.setValueboolean(MainActivity.this,
                    "is_first_run", false);

            startActivity(PricingActivity.class, null, false);
        }



    }

    /**
     * Copies every stored field of the row into extras for EditMediaActivity. photoPath carries
     * the final output path, not the crop path; the crop path travels separately as
     * crop_photoPath.
     */
    private void editMediaItem(int position) {

        SavedMediaList savedMedia = mediaLists.get(position);

        /*****getting data from Database*****/
        int idMedia = savedMedia.getId();
        String crop_image_path = savedMedia.getCrop_image_path();
        String record_video_path = savedMedia.getRecord_video_path();
        String final_out_put_path = savedMedia.getFinal_out_put_path();
        String record_audio_path = savedMedia.getRecord_audio_path();
        String media_type = savedMedia.getMedia_type();
        String scale = savedMedia.getScale();
        /*****getting data from Database*****/

        Log.d("SD:", "recordVideo: " + record_video_path);
        Log.d("SD:", "audio: " + record_audio_path);
        Log.d("SD:", "scale: " + scale);
        Log.d("SD:", "media_type: " + media_type);
        Log.d("SD:", "ImagePath: " + crop_image_path);

        Bundle mBundle = new Bundle();

        mBundle.putInt("media_id", idMedia);
        mBundle.putString("final_out_put_path", final_out_put_path);
        mBundle.putString("crop_photoPath", crop_image_path);
        mBundle.putString("record_audioPath", record_audio_path);
        mBundle.putString("record_videoPath", record_video_path);
        mBundle.putString("cropScale", scale);
        mBundle.putString("photoPath", final_out_put_path);
        mBundle.putString("media_type", media_type);
        startActivity(EditMediaActivity.class, mBundle, false);
    }

    /**
     * Sends the same extras as editMediaItem, plus only_sharing set to true, and opens
     * PlayerActivity instead of EditMediaActivity.
     */
    private void shareMediaItem(int position){
        SavedMediaList savedMedia = mediaLists.get(position);

        /*****getting data from Database*****/
        int idMedia = savedMedia.getId();
        String crop_image_path = savedMedia.getCrop_image_path();
        String record_video_path = savedMedia.getRecord_video_path();
        String final_out_put_path = savedMedia.getFinal_out_put_path();
        String record_audio_path = savedMedia.getRecord_audio_path();
        String media_type = savedMedia.getMedia_type();
        String scale = savedMedia.getScale();
        /*****getting data from Database*****/

        Bundle mBundle = new Bundle();

        mBundle.putInt("media_id", idMedia);
        mBundle.putString("final_out_put_path", final_out_put_path);
        mBundle.putString("crop_photoPath", crop_image_path);
        mBundle.putString("record_audioPath", record_audio_path);
        mBundle.putString("record_videoPath", record_video_path);
        mBundle.putString("cropScale", scale);
        mBundle.putString("photoPath", final_out_put_path);
        mBundle.putString("media_type", media_type);

        mBundle.putBoolean("only_sharing",true);
        startActivity(PlayerActivity.class, mBundle, false);
    }

    /**
     * Asks for confirmation in a custom dialog. Yes deletes the row from the database, then
     * removes it from mediaLists and notifies the adapter. No only dismisses.
     */
    private void deleteMediaItemDB(final int position) {

        final Dialog dialogDelete = new Dialog(mContext, R.style.BottomSheetDialog);
        dialogDelete.setContentView(R.layout.dialog_bottomsheett_common);
        dialogDelete.setTitle("Title...");

        TextView tvTitle = dialogDelete.findViewById(R.id.txt_alert_title);
        tvTitle.setText(getResources().getString(R.string.app_name));
        TextView txtMessage = dialogDelete.findViewById(R.id.txt_alert_message);
        txtMessage.setText(getResources().getString(R.string.delete_alert));

        TextView tvYes = dialogDelete.findViewById(R.id.txt_alert_ok);
        tvYes.setText(getResources().getString(R.string.yes));
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database row is deleted first, while position still names this item in
                // mediaLists. Removing it from the list first would make the same index name the
                // following item.
                db.deleteNote(mediaLists.get(position));

                // removing the note from the list
                mediaLists.remove(position);
                savedMediaListAdapter.notifyItemRemoved(position);
                // The rows after it moved up one, and their cells are bound again so that a tap
                // names the new position. For example, deleting position 2 from 5 items rebinds 2
                // and 3.
                savedMediaListAdapter.notifyItemRangeChanged(position, mediaLists.size() - position);

                dialogDelete.dismiss();
            }
        });

        TextView tvNo = dialogDelete.findViewById(R.id.txt_alert_cancel);
        tvNo.setText(getResources().getString(R.string.no));
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDelete.dismiss();
            }
        });

        dialogDelete.show();
    }

    /**
     * Starts the camera with output to a timestamped .png in external storage and keeps the URI in
     * imageUri. The URI comes from FileProvider above API 23 and is a file URI otherwise.
     */
    private void captureImageFromCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            imageUri = FileProvider.getUriForFile(mContext, "com.app.yadayada.fileprovider",
                    new File(Environment.getExternalStorageDirectory(), "temp_" + String.valueOf(System.currentTimeMillis()) + ".png"));


        } else {
            imageUri = Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory(), "temp_" + String.valueOf(System.currentTimeMillis()) + ".png"));
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, ACTION_REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void selectFromGalllery(){
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, ACTION_REQUEST_GALLERY);
    }

    /**
     * Entry point from the photo source sheet. It makes sure camera, storage and audio permissions
     * are held, then starts the camera or the gallery picker, and both results come back to
     * onActivityResult. When a request is needed, the launch happens in the grant callback and
     * only if all three permissions were granted.
     */
    void SelectPicture(final String type) {
        // The sum is 0 only when all three are granted. Any denial makes it negative; for example,
        // two denials give -2.
        int check_permission_cam = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) +
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);

        if (check_permission_cam != 0) {
            Permission[] permission = new Permission[]{
                    Permission.CAMERA,
                    Permission.WRITE_EXTERNAL_STORAGE,
                    Permission.RECORD_AUDIO
            };
            permissionActivity.requestPermissions(permission, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                    if (allGranted) {

                        if (type.equalsIgnoreCase("Camera")) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // From API 24 on, these flags give the camera app read and write
                            // access to the content URI.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            String mImgPath;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                mImgPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            }else{
                                mImgPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            }
                            Log.d("12/09","imageFilePath: "+mImgPath);
                            File imageFile = new File(mImgPath);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                mImageCaptureUri = FileProvider.getUriForFile( mContext,
                                        "com.app.yadayada.fileprovider", imageFile);
                            } else {
                                mImageCaptureUri = Uri.fromFile(imageFile);
                            }

                            // The camera writes the full photo to this URI, and onActivityResult
                            // reads it back through mImageCaptureUri.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            try {
                                cameraIntent.putExtra("return-data", true);
                                startActivityForResult(cameraIntent, ACTION_REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any type other than Camera opens a chooser for picking from external
                            // media images, and its result is answered under
                            // ACTION_REQUEST_GALLERY.
                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(
                                    Intent.createChooser(intent, "Complete action using"),
                                    ACTION_REQUEST_GALLERY);
                        }
                    }


                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions) {
                    // Only permissions denied for good produce a dialog. An ordinary denial ends
                    // without any message.
                    if (foreverDeniedPermissions.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(MainActivity.this);
                    }
                }
            });

        } else {
            // All three permissions are already held, so the same camera or gallery launch runs
            // directly, without the callback.
            if (type.equalsIgnoreCase("Camera")) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                String mImgPath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    mImgPath=Environment.getExternalStorageDirectory()+"/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                }else{
                    mImgPath=Environment.getExternalStorageDirectory()+"temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                }
                File imageFile = new File(mImgPath);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    mImageCaptureUri = FileProvider.getUriForFile( mContext,
                            "com.app.yadayada.fileprovider", imageFile);
                } else {
                    mImageCaptureUri = Uri.fromFile(imageFile);
                }
                Log.d("12/09","mImageCaptureUri: "+mImageCaptureUri);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                try {
                    cameraIntent.putExtra("return-data", true);
                    startActivityForResult(cameraIntent, ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("log_tag", "gallary start:" + System.currentTimeMillis()/1000);
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(intent, "Complete action using"),
                        ACTION_REQUEST_GALLERY);
            }
        }
    }

    /**
     * Prepares a timestamped .jpg in a test folder on external storage, creating the folder if
     * needed. It passes the path to the media scanner, keeps the file as cameraSaveFile and its
     * URI as imageUri, and starts the camera under ACTION_REQUEST_CAMERA.
     */
    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "test" + File.separator);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        String mImageName = System.currentTimeMillis() + ".jpg";
        cameraSaveFile = new File(mediaStorageDir, mImageName);


        MediaScannerConnection.scanFile(this,
                new String[]{cameraSaveFile.getPath()}, new String[]{"image/jpeg"}, null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(cameraSaveFile);
            Log.d(" ", "::" + imageUri);
        } else {
            imageUri = FileProvider.getUriForFile(MainActivity.this,
                    "com.app.yadayada.fileprovider",
                    cameraSaveFile);
            Log.d("imageUri1", "::" + imageUri);
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(takePictureIntent, ACTION_REQUEST_CAMERA);
    }





    @Override
    public void onBackPressed() {
        // Back never closes this screen directly: it always goes through the exit prompt.
        exitByBackKey();
    }

    /**
     * Yes calls finishAffinity, which finishes this activity together with the activities below it
     * in the task that share its affinity. No only dismisses the prompt.
     */
    protected void exitByBackKey() {

        AlertDialog alertbox = new AlertDialog.Builder(this)
                .setMessage("Do you want to exit application?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

}
