/*
 * Lets the user pick a target aspect preset for a photo passed in the intent extras, crops it with
 * the library's CropImageView, and hands the result to a recording or video screen. Tapping a
 * preset row sets the crop ratio and the shared scale, scale_width and scale_height fields. Next
 * runs an asynchronous chain: crop, then save to a minute-stamped JPEG, then resizeImage, which
 * rescales the image to 1080 px wide. It then routes on the incoming media_type, either straight
 * to a recorder or through a bottom sheet whose options read the bundle field that resizeImage
 * fills. Picked gallery videos are copied to the cache and wrapped in a URI for the trimmer
 * screen.
 */
package com.app.yadayada.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yadayada.R;
import com.app.yadayada.permission.MultiplePermissionCallback;
import com.app.yadayada.permission.Permission;
import com.app.yadayada.utils.FileUtil;
import com.app.yadayada.videocrop.features.select.VideoSelectActivity;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preset row icons; each is swapped to its active drawable when its row is tapped, after
     * removeSelection resets all eight.
     */
    private ImageView ivOrignal, ivInstaSquare, ivInstaPort, ivInstaLand, ivInstaStories, ivFBStories, ivFBPort, ivFBland;
    /**
     * Tappable preset rows; clickListeners routes them all to this activity's onClick, which
     * switches on the view id.
     */
    private LinearLayout llOrignal, llInstaSquare, llInstaPort, llInstaLand, llInstaStories, llFBStories, llFBPort, llFBland;
    private Button btnNext;
    /**
     * Starts as the incoming photo path and is replaced by the resized JPEG's path once
     * resizeImage has written it.
     */
    private String photoPath = "";
    private Uri sourceUri;
    /**
     * Preset key sent on as cropScale; resizeImage compares it with "1200:1200" to pick a fixed
     * 1080x1080 output. With no row tapped, this default keeps the aspect of the crop.
     */
    private String scale = "1080:1080";
    /**
     * Preset dimensions as strings, read only when the bundle is built for the media selection
     * sheet.
     */
    private String scale_width = "1080";
    private String scale_height = "1080";

    /**
     * Full-size decode of the incoming photo, kept so the preset handlers can read its dimensions;
     * stays null when no path is given or decoding fails.
     */
    private Bitmap bmpPhoto;
    private float scaleDefault;
    private int photoWidth;
    private int photoHeight;

    private CropImageView mCropView;

    /**
     * File name of the cropped JPEG, built from a minute-resolution timestamp, so two crops within
     * one minute share a name.
     */
    private String filePrefix;
    /**
     * Values copied from the intent extras; mStrMediaType chooses the route in resizeImage
     * ("audio", "video" or anything else).
     */
    private String mStrMediaType, mStrVideoPath,mStrAudioPath;
    private boolean is_edited;
    /**
     * Blocking progress dialog shown while the crop, save and resize chain runs.
     */
    private ProgressDialog dialog;

    /**
     * Set only by openMediaSelectionBottomDialog; the alert listeners in getIntentData dismiss it
     * only when it is non-null.
     */
    private BottomSheetDialog bottomSheetDialog;
    private int mStrMediaID;

    /**
     * Outgoing extras shared across methods: resizeImage fills it for the media sheet, and
     * trimmeVideo and startTrimActivity add to it or create it when it is still null.
     */
    private Bundle bundle;
    /**
     * Request code that onActivityResult matches for the gallery video pick started by
     * uploadVideo.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        findviewbyToolbar(getResources().getString(R.string.title_choose_photo_size));
        // Must come after setContentView, because initView looks up views and getIntentData then
        // loads the photo into the crop view.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the orientation mode for Android 8.1 (API 27)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the orientation mode for Android 8.1 (API 27)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Binds the crop view, the preset icons and rows, and the progress dialog. It then reads the
     * extras and wires the listeners, in that order, because getIntentData needs mCropView to be
     * bound first.
     */
    private void initView() {

        mCropView = findViewById(R.id.cropImageView);
        ivOrignal = findViewById(R.id.img_orignal);
        ivInstaSquare = findViewById(R.id.img_insta_square);
        ivInstaPort = findViewById(R.id.img_insta_port);
        ivInstaLand = findViewById(R.id.img_insta_land);
        ivInstaStories = findViewById(R.id.img_insta_story);
        ivFBStories = findViewById(R.id.img_fb_stories);
        ivFBPort = findViewById(R.id.img_fb_port);
        ivFBland = findViewById(R.id.img_fb_land);

        llOrignal = findViewById(R.id.ll_orignal);
        llInstaSquare = findViewById(R.id.ll_insta_square);
        llInstaPort = findViewById(R.id.ll_insta_port);
        llInstaLand = findViewById(R.id.ll_insta_land);
        llInstaStories = findViewById(R.id.ll_insta_story);
        llFBStories = findViewById(R.id.ll_fb_stories);
        llFBPort = findViewById(R.id.ll_fb_port);
        llFBland = findViewById(R.id.ll_fb_land);
        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        btnNext = findViewById(R.id.btn_image_crop_next);

        getIntentData();
        clickListeners();
    }

    /**
     * Reads the launch extras, starts the asynchronous load into the crop view, and separately
     * decodes the same file to learn its pixel size. A missing bundle or an empty photoPath shows
     * the select-photo alert, and no source URI is set.
     */
    private void getIntentData() {

        // This local shadows the bundle field, so the extras are not kept for the outgoing
        // screens.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            is_edited = bundle.getBoolean("is_edited", false);
            photoPath = bundle.getString("photoPath");
            mStrMediaType = bundle.getString("media_type");
            mStrVideoPath = bundle.getString("record_videoPath");
            mStrAudioPath = bundle.getString("record_audioPath");
            // Defaults to 0 when the extra is absent; the value is passed unchanged to every next
            // screen.
            mStrMediaID = bundle.getInt("media_id", 0);
            Log.i(ImageCropActivity.class.getSimpleName(), "mStrVideoPath:-" + mStrVideoPath);
            Log.i(ImageCropActivity.class.getSimpleName(), "Media" + mStrMediaType);
            Log.i(ImageCropActivity.class.getSimpleName(), "MediaID" + mStrMediaID);

            // When editing an existing item, the toolbar shows close in place of back.
            if (is_edited) {
                findViewById(R.id.iv_toolbar_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_toolbar_close).setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(photoPath)) {
                // sourceUri is needed again by crop on Next, so it must be set before any preset
                // or Next tap.
                sourceUri = Uri.fromFile(new File(photoPath));


                // Loading runs asynchronously through the library; both outcomes are only logged,
                // so a failed load still leaves the presets usable.
                mCropView.load(sourceUri)
                        .execute(new LoadCallback() {
                            @Override
                            public void onSuccess() {
                                Log.d("mCropView", "load image success");

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("mCropView", "error loading image" + e);
                            }
                        });


                // Decodes the full image into memory only to read its width and height; a failed
                // decode returns null and is logged.
                bmpPhoto = BitmapFactory.decodeFile(photoPath);
                if (bmpPhoto != null) {
                    photoWidth = bmpPhoto.getWidth();
                    photoHeight = bmpPhoto.getHeight();
                    Log.d("bmpPhoto", "height: " + photoWidth + " :: " + photoHeight);

                    setCropScale(bmpPhoto.getHeight() / bmpPhoto.getWidth());
                } else {
                    Log.i(ImageCropActivity.class.getSimpleName(), "BMP Null");
                }

            } else {
                openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("30/08", "You clicked here");
                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.dismiss();
                        }
                    }
                });

            }

        } else {
            openAlertBottomDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.alert_select_photo), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                }
            });
        }
    }

    private void setCropScale(float scale) {
    }

    /**
     * Every preset row and the Next button share one listener, so adding a row needs both a
     * binding here and a case in onClick.
     */
    private void clickListeners() {
        btnNext.setOnClickListener(this);
        llOrignal.setOnClickListener(this);
        llInstaSquare.setOnClickListener(this);
        llInstaPort.setOnClickListener(this);
        llInstaLand.setOnClickListener(this);
        llInstaStories.setOnClickListener(this);
        llFBStories.setOnClickListener(this);
        llFBPort.setOnClickListener(this);
        llFBland.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Next starts the save chain, and each other case is one preset: reset icons, highlight
        // this one, record the preset strings, and set the crop frame's aspect.
        switch (v.getId()) {
            case R.id.btn_image_crop_next:

                // The dialog cannot be cancelled and keeps the screen on. resizeImage dismisses
                // it once the resized file is written, and a failed crop or save dismisses it.
                dialog.setMessage("Saving Image...");
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                dialog.show();

                // Minute-resolution stamp, for example 202401011230 for 12:30, used as the file
                // name suffix.
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmm");
                Date now = new Date();
                String strDate = sdfDate.format(now);

                File sdCardDirectory = Environment.getExternalStorageDirectory();
                // Temporary folder under external storage, created on demand; resizeImage writes
                // its output into the same folder.
                File cropDir = new File(sdCardDirectory, "/.YadayadaTemp/YadaYadaImageCropTemp/");
                cropDir.mkdirs();
                filePrefix = "cropped_" + strDate +".jpg";
                File croppedFile = new File(cropDir, filePrefix);

                // callback is invoked in the main thread
                mCropView.crop(sourceUri)
                        .execute(new CropCallback() {
                            @Override
                            public void onSuccess(Bitmap cropped) {
                                Log.d("mCropView", "crop image success");

                                mCropView.save(cropped)
                                        .execute(Uri.fromFile(croppedFile), new SaveCallback() {
                                            @Override
                                            public void onSuccess(Uri outputUri) {

                                                // The cropped bitmap's own size gives the aspect
                                                // that resizeImage keeps, e.g. 800x1000 for a 4:5
                                                // frame.
                                                int mHeight = cropped.getHeight();
                                                int mWidth = cropped.getWidth();

                                                Log.d("mCropView", "" + mWidth);
                                                Log.d("mCropView", "" + mHeight);

                                                resizeImage(croppedFile.getAbsolutePath(), mWidth, mHeight);

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Log.d("mCropView", "save image erorr" + e);
                                                dialog.dismiss();
                                            }
                                        });
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("mCropView", "crop image erorr" + e);
                                dialog.dismiss();
                            }
                        });
                break;
            // The default preset: FIT_IMAGE frames the whole photo, and a factor of 0 makes
            // scaleBitmap keep the photo's size.
            case R.id.ll_orignal:

                removeSelection();
                ivOrignal.setImageDrawable(getResources().getDrawable(R.mipmap.ic_orignal_landscap_active_1200_675));
                scale = "1080:1080";
                scale_width = "1080";
                scale_height = "1080";
                // scaleBitmap reads bmpPhoto's size, which only the decode in getIntentData
                // gives; without a photo it does nothing.
                scaleBitmap(bmpPhoto, 0);
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);

                break;
            // The only preset whose scale string makes resizeImage force 1080x1080 instead of
            // deriving the height.
            case R.id.ll_insta_square:

                removeSelection();
                ivInstaSquare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_stories_active_1200_1200));
                scale = "1200:1200";
                scale_width = "1200";
                scale_height = "1200";
                scaleBitmap(bmpPhoto, 1);
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);

                break;
            // A 4:5 frame; resizeImage later gives 1080 x (h*1080/w), e.g. a 800x1000 crop becomes
            // 1080x1350.
            case R.id.ll_insta_port:

                removeSelection();
                ivInstaPort.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_stories_active_1080_1350));
                scale = "1080:1350";
                scale_width = "1080";
                scale_height = "1350";
                scaleBitmap(bmpPhoto, 0.8f);
                mCropView.setCustomRatio(4,5);

                break;
            // A 2:1 frame, so a 1200x600 crop resizes to 1080x540, while scale still reports
            // 1200:628.
            case R.id.ll_insta_land:

                removeSelection();
                ivInstaLand.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_stories_active_1200_628));
                scale = "1200:628";
                scale_width = "1200";
                scale_height = "628";
                scaleBitmap(bmpPhoto, 1.91f);
                mCropView.setCustomRatio(2,1);

                break;
            // Both story presets use a 9:16 frame; a 900x1600 crop resizes to 1080x1920.
            case R.id.ll_insta_story:

                removeSelection();
                ivInstaStories.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_stories_active_1080_1920));
                scale = "1080:1920";
                scale_width = "1080";
                scale_height = "1920";
                scaleBitmap(bmpPhoto, 0.5625f);
                mCropView.setCustomRatio(9,16);

                break;
            case R.id.ll_fb_stories:

                removeSelection();
                ivFBStories.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fb_stories_active_1080_1920));
                scale = "1080:1920";
                scale_width = "1080";
                scale_height = "1920";
                scaleBitmap(bmpPhoto, 0.5625f);
                mCropView.setCustomRatio(9,16);

                break;
            case R.id.ll_fb_port:

                removeSelection();
                ivFBPort.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fb_portrait_active_1080_1920));
                scale = "1080:1350";
                scale_width = "1080";
                scale_height = "1350";
                scaleBitmap(bmpPhoto, 0.8f);
                mCropView.setCustomRatio(4,5);

                break;
            // A 16:9 frame; a 1600x900 crop resizes to 1080x607.5, truncated to 607, and the
            // even-height step makes it 606.
            case R.id.ll_fb_land:

                removeSelection();
                ivFBland.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fb_landscap_active_1200_675));
                scale = "1200:675";
                scale_width = "1200";
                scale_height = "675";
                scaleBitmap(bmpPhoto, 1.778f);
                mCropView.setCustomRatio(16,9);

                break;
            default:
                break;
        }
    }

    /**
     * Reads the saved crop back, scales it to 1080 px wide, and writes a new JPEG into the temp
     * folder. It then navigates on mStrMediaType, passing the new path and the preset. Called only
     * from crop-save success callbacks, so it runs on the main thread as those callbacks do.
     */
    private void resizeImage(String path, int mWidth, int mHeight) {

        // The file is decoded before the output below is written. Within the same minute both
        // names match, and the output then overwrites this very file.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int newWidth = 1080;
        int newHeight = 0;
        if (scale.equalsIgnoreCase("1200:1200")) {
            newHeight = 1080;
        }else {
            // Integer arithmetic keeps the crop's aspect: a 1000x1250 crop gives 1250*1080/1000 =
            // 1350, and a 1200x628 crop gives 565, which the next step makes 564. mWidth must be
            // nonzero.
            newHeight = (mHeight*newWidth)/mWidth;
        }

        // keep the height even
        if(newHeight%2 != 0){
            newHeight = newHeight - 1;
        }

        // The filter flag requests smoothed scaling; the bitmap is stretched to exactly 1080 x
        // newHeight even if the stored file's size differs from mWidth x mHeight.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmm");
        Date now = new Date();
        String strDate = sdfDate.format(now);

        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File cropDir = new File(sdCardDirectory, "/.YadayadaTemp/YadaYadaImageCropTemp/");
        cropDir.mkdirs();
        String file_name_jpg = "cropped_" + strDate +".jpg";
        File file = new File(cropDir, file_name_jpg);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the boolean result of compress is not
            // checked.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // From here on photoPath points at the resized output, which is what every route below
            // sends on.
            photoPath = file.getAbsolutePath();

            // The progress dialog is closed before navigating, so it is not left showing over the
            // next screen.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            Log.i("SD","scale:"+scale);

            // Editing an audio item goes straight to the audio recorder, carrying its existing
            // audio path and marking the media as edited.
            if (mStrMediaType.equals("audio")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_edited", true);
                bundle.putString("photoPath", photoPath);
                bundle.putString("cropScale", scale);
                bundle.putString("media_type", mStrMediaType);
                bundle.putString("record_audioPath", mStrAudioPath);
                bundle.putString("image_crop_file", file_name_jpg);
                bundle.putString("old_media_edited", "1");
                bundle.putInt("media_id", mStrMediaID);
                startActivity(RecordAudioActivity.class, bundle, false);
            } else if (mStrMediaType.equals("video")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_edited", true);
                bundle.putString("photoPath", photoPath);
                bundle.putString("cropScale", scale);
                bundle.putString("record_videoPath", mStrVideoPath);
                bundle.putString("media_type", mStrMediaType);
                bundle.putString("old_media_edited", "1");
                bundle.putString("image_crop_file", file_name_jpg);
                bundle.putInt("media_id", mStrMediaID);
                startActivity(RecordVideoActivityNew.class, bundle, false);
            } else {

                Log.i("SIZE:","1");
                // Any other media type fills the bundle field rather than a local, because the
                // sheet's upload option later reads it through trimmeVideo. This is also the only
                // route that includes scale_width and scale_height.
                bundle = new Bundle();
                bundle.putString("photoPath", photoPath);
                bundle.putString("cropScale", scale);
                bundle.putString("media_type","original");
                bundle.putInt("media_id",mStrMediaID);
                bundle.putString("cropScaleWidth", scale_width);
                bundle.putString("cropScaleHeight", scale_height);

                openMediaSelectionBottomDialog(bundle);

            }


        } catch (IOException e) {
            e.printStackTrace();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Restores every icon to its inactive drawable so that exactly one preset appears active after
     * a tap.
     */
    private void removeSelection() {
        ivOrignal.setImageDrawable(getResources().getDrawable(R.mipmap.ic_orignal_landscap_1200_675));
        ivInstaSquare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_1200_1200));
        ivInstaStories.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_stories_1080_1920));
        ivInstaPort.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_portrait_1080_1350));
        ivInstaLand.setImageDrawable(getResources().getDrawable(R.mipmap.ic_insta_landscap_1200_628));
        ivFBStories.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fb_stories_1080_1920));
        ivFBPort.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fb_portrait_1080_1920));
        ivFBland.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fb_landscap_1200_675));

    }

    /**
     * Takes a photo and a ratio factor; a factor of 0 or less leaves the size unchanged. The size
     * is computed and logged, and the factor is passed to setCropScale.
     */
    private void scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.v("Pictures", "Width and height are " + width + "--" + height);

        if (scale > 0) {
            // Compound assignment truncates back to int: 1080 * 0.5625f = 607.5 becomes 607.
            width *= scale;
            height *= scale;
        }

        Log.v("Pictures", "after scaling Width and height are " + width + "--" + height);

        setCropScale(scale);


    }

    /**
     * The same crop, save and resize chain as the Next button, but with no progress dialog; errors
     * are only logged here.
     */
    private void saveCroppedImage() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmm");
        Date now = new Date();
        String strDate = sdfDate.format(now);

        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File cropDir = new File(sdCardDirectory, "/.YadayadaTemp/YadaYadaImageCropTemp/");
        cropDir.mkdirs();
        filePrefix = "cropped_" + strDate +".jpg";
        File croppedFile = new File(cropDir, filePrefix);

        Log.d("mCropView", "croppedFile: " + croppedFile.getAbsolutePath());

        // callback is invoked in the main thread
        mCropView.crop(sourceUri)
                .execute(new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap cropped) {
                        Log.d("mCropView", "crop image success");

                        mCropView.save(cropped)
                                .execute(Uri.fromFile(croppedFile), new SaveCallback() {
                                    @Override
                                    public void onSuccess(Uri outputUri) {

                                        Log.d("mCropView", "save image success");

                                        int mHeight = cropped.getHeight();
                                        int mWidth = cropped.getWidth();

                                        Log.d("mCropView", "" + mWidth);
                                        Log.d("mCropView", "" + mHeight);

                                        resizeImage(croppedFile.getAbsolutePath(), mWidth, mHeight);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d("mCropView", "save image erorr" + e);
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("mCropView", "crop image erorr" + e);
                    }
                });
    }

    /**
     * Builds a sheet offering audio recording, video recording, upload of an existing video, or
     * cancel. The recorders receive the given bundle directly, while upload goes through
     * trimmeVideo, which reads the bundle field. On the route from resizeImage both are the same
     * object. Each option closes the sheet after acting; tapping outside also closes it.
     */
    private void openMediaSelectionBottomDialog(Bundle bundle) {
        View view = getLayoutInflater().inflate(R.layout.dialog_bottomsheett_recording, null);

        bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        TextView audioText = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_record_audio);
        TextView videoText = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_record_video);
        TextView uploadVideo = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_upload_video);
        TextView cancelText = bottomSheetDialog.findViewById(R.id.txt_btm_sheet_record_media_cancel);


        audioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RecordAudioActivity.class, bundle, false);
                bottomSheetDialog.dismiss();
            }
        });


        videoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RecordVideoActivityNew.class, bundle, false);
                bottomSheetDialog.dismiss();
            }
        });

        uploadVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                trimmeVideo();
                bottomSheetDialog.dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheetDialog.dismiss();
            }
        });


        bottomSheetDialog.show();
    }

    /**
     * Opens the video picker screen with the shared bundle, adding media_id and the current
     * preset. On the route through the media sheet the field is already filled by resizeImage, so
     * the photo path and preset size go along too.
     */
    private void trimmeVideo(){
        Intent intent = new Intent(this, VideoSelectActivity.class);
        if (bundle != null) {
            Log.d("TAG SD:", "URI: " + 1);
            Log.d("TAG SD:", "URI: " + bundle.getString("photoPath"));
            bundle.putInt("media_id",mStrMediaID);
            bundle.putString("cropScale", scale);
            intent.putExtras(bundle);
        }else{
            bundle = new Bundle();
            Log.d("TAG SD:", "URI: " + 2);
            bundle.putInt("media_id",mStrMediaID);
            bundle.putString("cropScale", scale);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    /**
     * Both checks return 0 (granted) or -1 (denied), so the sum equals PERMISSION_GRANTED only
     * when camera and storage are both granted. Otherwise both are requested together, and the
     * picker opens only if all are granted.
     */
    private void uploadVideo() {
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA))
                != PackageManager.PERMISSION_GRANTED) {
            Permission[] permissions = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allPermissionGranted, List<Permission> grantedPermissions) {

                    if (allPermissionGranted) {

                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The video MIME type filters the picker, and the chosen item returns to
                        // onActivityResult under REQUEST_TAKE_GALLERY_VIDEO.
                        i.setType("video/*");
                        startActivityForResult(Intent.createChooser(i,"Select Video"), REQUEST_TAKE_GALLERY_VIDEO);

                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermission, List<Permission> permanentlyDeniedPermissions) {
                    Log.e("onDenied:", "--onPermissionDenied");
                }
            });
        } else
        {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("video/*");
            startActivityForResult(Intent.createChooser(i,"Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
        }
    }

    /**
     * Only RESULT_OK is handled. A matching pick is copied to a cache file and sent to the
     * trimmer; any other OK result shows a toast, and a cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO && data !=null) {
                String selectedVideosPath=getImagePathFromInputStreamUri(data.getData());
                Log.d("TAG SD:", "selectedVideosPath: " + selectedVideosPath);
                // From API 24 (N) the copied file is exposed through the app's FileProvider
                // authority as a content URI; earlier versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File file = new File(selectedVideosPath);
                    Uri selectedVideoUri  = FileProvider.getUriForFile(mContext, "com.app.yadayada.fileprovider", file);
                    startTrimActivity(selectedVideoUri);
                }else{
                    Uri selectedVideoUri = Uri.fromFile(new File(selectedVideosPath));
                    startTrimActivity(selectedVideoUri);
                }


            } else {
                Toast.makeText(mContext, "Please select another video.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the content behind a URI into the external cache and returns that copy's path, not
     * the source's path. A URI without an authority, or a failure to open or copy it, returns
     * null.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(inputStream);

                filePath = photoFile.getPath();

            } catch (FileNotFoundException e) {
                // the uri cannot be opened; the path stays null
            } catch (IOException e) {
                // copying failed; the path stays null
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

        return filePath;
    }

    /**
     * Streams the input in 8 KB chunks into the fixed cache name tempFile.mp4, so each call
     * overwrites the previous copy. A null stream returns null and creates no file.
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = new File(getExternalCacheDir(), "tempFile.mp4");
            OutputStream outputStream = new FileOutputStream(targetFile);

            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } finally {
                // closed on every path, even when the copy threw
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
     * Sends the video to the trimmer with its file path and duration. If the bundle field exists,
     * both go into it; otherwise they go on the intent, and a new bundle with media_id and
     * cropScale is merged in. putExtras adds keys without clearing those already set.
     */
    private void startTrimActivity(@NonNull Uri uri) {
        Intent intent = new Intent(ImageCropActivity.this, TrimmerActivity.class);
        Log.d("TAG SD:", "URI: " + uri);
        if (bundle != null) {
            Log.d("TAG SD:", "URI: " + 1);
            Log.d("TAG SD:", "URI: " + bundle.getString("photoPath"));
            try {
                // FileUtil.from resolves the URI to a File; if that throws, the path extra on the
                // intent is set to an empty string.
                bundle.putString(TrimmerActivity.EXTRA_VIDEO_PATH, FileUtil.from(this, uri).getAbsolutePath());
            } catch (IOException e) {
                intent.putExtra(TrimmerActivity.EXTRA_VIDEO_PATH, "");
                e.printStackTrace();
            }
            bundle.putInt(TrimmerActivity.VIDEO_TOTAL_DURATION, getMediaDuration(uri));
            bundle.putInt("media_id", mStrMediaID);
            bundle.putString("cropScale", scale);
            intent.putExtras(bundle);
        } else {
            bundle = new Bundle();
            Log.d("TAG SD:", "URI: " + 2);
            try {
                intent.putExtra(TrimmerActivity.EXTRA_VIDEO_PATH, FileUtil.from(this, uri).getAbsolutePath());
            } catch (IOException e) {
                intent.putExtra(TrimmerActivity.EXTRA_VIDEO_PATH, "");
                e.printStackTrace();
            }
            intent.putExtra(TrimmerActivity.VIDEO_TOTAL_DURATION, getMediaDuration(uri));
            bundle.putInt("media_id", mStrMediaID);
            bundle.putString("cropScale", scale);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * MediaPlayer.create prepares the media synchronously, and getDuration reports its length in
     * milliseconds.
     */
    private int getMediaDuration(Uri uri) {
        MediaPlayer mp = MediaPlayer.create(ImageCropActivity.this, uri);
        return mp.getDuration();
    }

}
