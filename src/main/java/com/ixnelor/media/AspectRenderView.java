package com.ixnelor.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A SurfaceView that sizes itself by its aspect mode: 0 fits the picture inside the parent, 1 fills
 * the parent and crops the picture, 2 keeps the video's own size (shrunk to fit when larger), 3
 * stretches to the parent, 4 and 5 fit a 16:9 or 4:3 frame inside the parent. The sample aspect
 * ratio scales the video's width, and a rotation of 90 or 270 degrees swaps width and height.
 */
public class AspectRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private int aspectRatio;
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int videoRotation;

    private boolean hasSurface;
    private int surfaceWidth;
    private int surfaceHeight;
    private final List<RenderCallback> callbacks = new ArrayList<>();

    private final RenderHolder renderHolder = new RenderHolder() {
        @Override
        public RenderView getRenderView() {
            return AspectRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mediaPlayer) {
            mediaPlayer.setDisplay(getHolder());
        }
    };

    public AspectRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * The surface's buffers take the video's size, so the surface reports that size when it
     * changes.
     */
    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        if (videoWidth > 0 && videoHeight > 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        this.videoSarNum = videoSarNum;
        this.videoSarDen = videoSarDen;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degrees) {
        videoRotation = degrees;
        requestLayout();
    }

    /**
     * A callback added while the surface exists is told about it at once.
     */
    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        if (hasSurface) {
            callback.onSurfaceCreated(renderHolder);
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                callback.onSurfaceChanged(renderHolder, surfaceWidth, surfaceHeight);
            }
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(renderHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(renderHolder, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        surfaceWidth = 0;
        surfaceHeight = 0;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(renderHolder);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The picture's shape: the video as displayed, or the fixed frame of modes 4 and 5.
        float pictureWidth = videoWidth;
        float pictureHeight = videoHeight;
        if (videoSarNum > 0 && videoSarDen > 0) {
            pictureWidth = pictureWidth * videoSarNum / videoSarDen;
        }
        if (videoRotation == 90 || videoRotation == 270) {
            float swap = pictureWidth;
            pictureWidth = pictureHeight;
            pictureHeight = swap;
        }
        if (aspectRatio == 4 || aspectRatio == 5) {
            pictureWidth = aspectRatio == 4 ? 16 : 4;
            pictureHeight = aspectRatio == 4 ? 9 : 3;
        }

        if (aspectRatio == 2 && pictureWidth > 0 && pictureHeight > 0) {
            width = Math.min(width, Math.round(pictureWidth));
            height = Math.min(height, Math.round(pictureHeight));
        }

        // Fitting keeps the parent's side along which the picture is wider; filling keeps the
        // other side and lets the picture overflow. Stretching, or no picture yet, takes the
        // parent's size.
        if (aspectRatio != 3 && pictureWidth > 0 && pictureHeight > 0 && height > 0) {
            float ratio = pictureWidth / pictureHeight;
            if ((ratio > (float) width / height) != (aspectRatio == 1)) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
