package com.app.yadayada.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Shows a MediaPlayer's video (the round video bubble): the video fills the view without being
 * stretched (centre crop by its aspect ratio), and the view is clipped to rounded corners.
 */
public class VideoSurfaceView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private float videoAspectRatio;
    private int cornerRadius;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the player's video here and prepares it (asynchronously), so the caller's
     * OnPreparedListener runs. A player that is already prepared is left as it is.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // A reset player has lost its surface, so it is given again each time.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            // already prepared by the caller
        }
    }

    public void setVideoAspectRatio(float aspectRatio) {
        // 0/0 (size not known yet) gives NaN, which is left out.
        if (aspectRatio > 0 && !Float.isInfinite(aspectRatio)) {
            videoAspectRatio = aspectRatio;
            updateTransform();
        }
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
        invalidateOutline();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    // Scales the video up on one axis so it keeps its aspect ratio and covers the whole view.
    private void updateTransform() {
        int width = getWidth();
        int height = getHeight();
        if (videoAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        float viewAspectRatio = (float) width / height;
        float scaleX = 1f;
        float scaleY = 1f;
        if (videoAspectRatio > viewAspectRatio) {
            scaleX = videoAspectRatio / viewAspectRatio;
        } else {
            scaleY = viewAspectRatio / videoAspectRatio;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, width / 2f, height / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (IllegalStateException e) {
                // the player was released meanwhile
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
