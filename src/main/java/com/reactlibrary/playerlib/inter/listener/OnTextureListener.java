/*
 * Mirrors the SurfaceTexture lifecycle: available, resized, updated and destroyed.
 * AbsVideoMediaPlayer bases its boolean answer to destruction on whether it keeps the texture.
 */
package com.reactlibrary.playerlib.inter.listener;

import android.graphics.SurfaceTexture;

public interface  OnTextureListener {

    void onSurfaceAvailable(SurfaceTexture surfaceTexture);

    void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height);

    boolean onSurfaceDestroyed(SurfaceTexture surface);

    void onSurfaceUpdated(SurfaceTexture surface);
}
