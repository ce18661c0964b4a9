/*
 * Base of the video control overlays. The player pushes state codes in through onStateChanged,
 * which forwards them to handleStateChange, and subclasses draw the controls. Two
 * self-rescheduling Runnables on a main-looper Handler give the repeating progress and net-speed
 * updates. Each start first cancels its own tick so that only one chain runs, and detaching from
 * the window cancels both.
 */
package com.reactlibrary.playerlib.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.reactlibrary.playerlib.inter.player.InterVideoController;
import com.reactlibrary.playerlib.player.AbsVideoPlayer;

/**
 * Base of the player controls. A player reports each state change through onStateChanged, and
 * two timers, while started, refresh the progress and the net speed once a second.
 */
public abstract class AbsVideoPlayerController extends FrameLayout implements InterVideoController {
    private static final long TICK_MILLIS = 1000;
    /**
     * Set by setVideoPlayer and null until then.
     */
    protected AbsVideoPlayer videoPlayer;
    /**
     * Uses the main looper, so the ticks run on the UI thread and can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself after each run, so the chain lasts until removeCallbacks drops the
            // pending post.
            handler.postDelayed(this, TICK_MILLIS);
        }
    };
    private final Runnable netSpeedTick = new Runnable() {
        @Override
        public void run() {
            onNetSpeedChanged();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public AbsVideoPlayerController(Context context) {
        super(context);
    }

    public void setVideoPlayer(AbsVideoPlayer player) {
        this.videoPlayer = player;
    }

    @Override
    public void onStateChanged(int state) {
        handleStateChange(state);
    }

    public abstract void handleStateChange(int state);

    public abstract void setTitle(String title);

    public abstract void setImage(String imageUrl);

    public abstract void setLength(String length);

    public abstract void setLength(long length);

    public abstract void setTopPadding(float padding);

    public abstract boolean getLock();

    public abstract void setTopVisibility(boolean visibility);

    public abstract void setHideTime(long milliSeconds);

    public abstract void setLoadingType(int loadingType);

    protected abstract void hideCenterButton();

    protected abstract void updateProgress();

    protected abstract void onNetSpeedChanged();

    protected void startUpdateProgressTimer() {
        // Cancelling first stops a second start from running two chains at double rate.
        cancelUpdateProgressTimer();
        // Uses post, not postDelayed, so the first update comes at once and the next one after a
        // second.
        handler.post(progressTick);
    }

    protected void cancelUpdateProgressTimer() {
        handler.removeCallbacks(progressTick);
    }

    protected void startUpdateNetSpeedTimer() {
        cancelUpdateNetSpeedTimer();
        handler.post(netSpeedTick);
    }

    protected void cancelUpdateNetSpeedTimer() {
        handler.removeCallbacks(netSpeedTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without these cancels, the ticks would keep reposting and holding this view after it
        // leaves the window.
        super.onDetachedFromWindow();
        cancelUpdateProgressTimer();
        cancelUpdateNetSpeedTimer();
    }
}
