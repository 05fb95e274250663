package com.app.yadayada.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Picks a photo from the gallery or takes one with the camera, and hands a local file path to
 * the caller. The host activity passes its onActivityResult on to this class.
 */
public class ImageSelectUtilsNew {

    // Kept apart from the activities' own request codes (101, 200, 1003, 1010).
    private static final int REQUEST_GALLERY_IMAGE = 7101;
    private static final int REQUEST_CAMERA_IMAGE = 7102;
    private static final String AUTHORITY = "com.app.yadayada.fileprovider";

    private final Activity activity;
    /**
     * Only the latest request's callback is kept; a new pick replaces it.
     */
    private SelectedImage selectedImage;
    /**
     * Kept between starting the camera and its result; a new capture replaces it.
     */
    private File cameraFile;

    public interface SelectedImage {
        void imagePath(String path);

        void imageSelectionFailure();
    }

    public ImageSelectUtilsNew(Activity activity) {
        this.activity = activity;
    }

    public void selectImageGallery(SelectedImage selectedImage) {
        this.selectedImage = selectedImage;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY_IMAGE);
    }

    public void selectImageCamera(SelectedImage selectedImage) {
        this.selectedImage = selectedImage;
        // The camera app writes the photo into this file, shared through the app's FileProvider.
        cameraFile = new File(activity.getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // AUTHORITY must match the FileProvider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write into the shared uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA_IMAGE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the failure is reported at once instead of
            // throwing.
            selectedImage.imageSelectionFailure();
        }
    }

    /**
     * Results of other request codes are not this class's and are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY_IMAGE && requestCode != REQUEST_CAMERA_IMAGE) {
            return;
        }
        if (selectedImage == null) {
            return;
        }
        // Cancel, or any other non-OK result, counts as a failure.
        if (resultCode != Activity.RESULT_OK) {
            selectedImage.imageSelectionFailure();
            return;
        }

        if (requestCode == REQUEST_GALLERY_IMAGE) {
            if (data == null || data.getData() == null) {
                selectedImage.imageSelectionFailure();
                return;
            }
            try {
                // The gallery gives a content uri; the app works on a local copy of it.
                selectedImage.imagePath(FileUtil.from(activity, data.getData()).getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                selectedImage.imageSelectionFailure();
            }
        } else {
            // The camera result is not read from data. Success is judged only by the file existing
            // and being non-empty.
            if (cameraFile != null && cameraFile.exists() && cameraFile.length() > 0) {
                selectedImage.imagePath(cameraFile.getAbsolutePath());
            } else {
                selectedImage.imageSelectionFailure();
            }
        }
    }
}
