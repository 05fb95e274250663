// Working replacement for simplecropview's CropImageView: an ImageView that loads and shows an
// image from a uri, crops the largest centred frame of the chosen ratio (the whole image for
// FIT_IMAGE) and writes a bitmap to a uri as JPEG. The work runs on the calling thread; the
// callbacks are posted to the main thread. The frame cannot be moved by touch.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Load, crop and save run on the thread that calls execute, and only their callbacks are posted to
 * the main thread, whereas simplecropview does this work on a background thread.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FIT_IMAGE, SQUARE
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private Uri bitmapUri;
    // 0:0 means the whole image
    private int ratioX = 0;
    private int ratioY = 0;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        int r = mode == CropMode.SQUARE ? 1 : 0;
        ratioX = r;
        ratioY = r;
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    private Bitmap decode(Uri uri) throws IOException {
        InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : getContext().getContentResolver().openInputStream(uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Cannot decode image: " + uri);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    /**
     * The frame is always the largest centred one of the ratio, since touch cannot move it, unlike
     * simplecropview where the user drags and resizes it; e.g. 1000x600 at 1:1 gives 600x600
     * starting at x=200, y=0.
     */
    private Bitmap cropFrame(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (ratioX <= 0 || ratioY <= 0) {
            return source;
        }
        int frameW = w;
        int frameH = (int) ((long) w * ratioY / ratioX);
        if (frameH > h) {
            frameH = h;
            frameW = (int) ((long) h * ratioX / ratioY);
        }
        return Bitmap.createBitmap(source, (w - frameW) / 2, (h - frameH) / 2, frameW, frameH);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(final LoadCallback callback) {
            try {
                bitmap = decode(uri);
                bitmapUri = uri;
                setImageBitmap(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            } catch (final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(final CropCallback callback) {
            try {
                Bitmap source = bitmap != null && uri.equals(bitmapUri) ? bitmap : decode(uri);
                final Bitmap cropped = cropFrame(source);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(cropped);
                    }
                });
            } catch (final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        }
    }

    public class SaveRequest {
        private final Bitmap image;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public void execute(final Uri uri, final SaveCallback callback) {
            try {
                OutputStream out = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                        ? new FileOutputStream(new File(uri.getPath()))
                        : getContext().getContentResolver().openOutputStream(uri);
                try {
                    // Always JPEG at quality 100 here, whereas simplecropview saves in its
                    // configured compress format, PNG unless changed.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(uri);
                    }
                });
            } catch (final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        }
    }
}
