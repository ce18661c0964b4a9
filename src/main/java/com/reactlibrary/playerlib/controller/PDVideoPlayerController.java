/*
 * Extends the live controller for the banner. It hands the React root view to likeLoveView and
 * reports every show or hide of the top and bottom bars to one listener. It also turns a tap on
 * likeLoveView outside full screen into a screen-mode request on a PDVideoPlayer.
 */
package com.reactlibrary.playerlib.controller;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.reactlibrary.playerlib.inter.listener.OnProgressBarShowListener;
import com.reactlibrary.playerlib.player.AbsVideoPlayer;
import com.reactlibrary.playerlib.player.PDVideoPlayer;

/**
 * Controls of the banner's video. Heart taps go to the React root view, showing and hiding the
 * bottom bar is reported to the progress bar listener, and a tap outside full screen asks the
 * player to go full screen.
 */
public class PDVideoPlayerController extends LiveVideoPlayerController {
    private View rnRootView;
    private OnProgressBarShowListener progressBarShowListener;

    public PDVideoPlayerController(ThemedReactContext context, boolean vertical) {
        super(context, vertical);
    }

    public void setRNRootView(View rnRootView) {
        this.rnRootView = rnRootView;
        // likeLoveView comes from the parent class and is given the root view at once.
        likeLoveView.setRnRootView(rnRootView);
    }

    @Override
    public void setVideoPlayer(AbsVideoPlayer player) {
        super.setVideoPlayer(player);
        // Applies a root view that was already set again, so likeLoveView holds it after a player
        // is attached too.
        if (rnRootView != null) {
            likeLoveView.setRnRootView(rnRootView);
        }
    }

    @Override
    public void setOnProgressBarShowListener(OnProgressBarShowListener onProgressBarShowListener) {
        // Replaces any earlier listener; only one is kept, and null stops the reports.
        this.progressBarShowListener = onProgressBarShowListener;
    }

    @Override
    public void setTopBottomVisible(boolean visible) {
        // The parent changes the bars first, so the listener is told after they have shown or
        // hidden.
        super.setTopBottomVisible(visible);
        if (progressBarShowListener != null) {
            if (visible) {
                progressBarShowListener.onProgressBarShow();
            } else {
                progressBarShowListener.onProgressBarHide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only a likeLoveView tap on a PDVideoPlayer outside full screen is handled here. In full
        // screen, or with another player type, the parent handles the tap.
        if (v == likeLoveView && player instanceof PDVideoPlayer && !player.isFullScreen()) {
            ((PDVideoPlayer) player).requestScreenModeChange();
            return;
        }
        super.onClick(v);
    }
}
