/*
 * Abstract FrameLayout base for controller views, built from a Context only, whose subclasses must
 * implement video start and stop hooks.
 */
package com.reactlibrary.playerlib.inter.player;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public abstract class VideoControllerView extends FrameLayout {
    public VideoControllerView(@NonNull Context context) {
        super(context);
    }

    protected abstract void onVideoStart();

    protected abstract void onVideoStop();
}
