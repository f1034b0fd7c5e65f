package com.ixnelor.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the video is drawn into. It sizes itself by the aspect mode and the video's size, and
 * tells its callbacks when its surface comes and goes.
 */
public interface RenderView {
    View getView();

    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degrees);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    interface RenderHolder {
        RenderView getRenderView();

        void bindToMediaPlayer(IMediaPlayer mediaPlayer);
    }

    interface RenderCallback {
        void onSurfaceCreated(RenderHolder holder);

        void onSurfaceChanged(RenderHolder holder, int width, int height);

        void onSurfaceDestroyed(RenderHolder holder);
    }
}
