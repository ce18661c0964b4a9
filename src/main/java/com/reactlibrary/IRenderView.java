/*
 * Describes a view that renders video. Callers give it the aspect mode, rotation, sample aspect
 * ratio and frame size, and register callbacks that hear when its surface is created, changed or
 * destroyed. Each callback receives an ISurfaceHolder, which leads back to the render view and can
 * bind that surface to an IMediaPlayer.
 */
package com.reactlibrary;

import android.view.View;

import androidx.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IRenderView {
    void setAspectRatio(int aspectRatio);

    void setVideoRotation(int degree);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    boolean shouldWaitForResize();

    void addRenderCallback(@NonNull IRenderCallback callback);

    View getView();

    void removeRenderCallback(@NonNull IRenderCallback callback);

    void setVideoSize(int videoWidth, int videoHeight);

    interface ISurfaceHolder {
        @NonNull
        IRenderView getRenderView();

        void bindToMediaPlayer(IMediaPlayer mIn);
    }

    interface IRenderCallback {
        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);

        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);
    }
}
