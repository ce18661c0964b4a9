/*
 * Adds the banner setup to LiveVideoPlayer. The constructor takes auto play and auto replay flags
 * and loads the cover at once. Screen mode works through the inherited mode field and full-screen
 * listener. The flags reach the media player only when initPlayer runs, which also creates it.
 */
package com.reactlibrary.playerlib.player;

import android.util.AttributeSet;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Video item of the banner on a React Native page. It shows its cover until it plays, starts by
 * itself only with autoPlay, and asks its full-screen listener to change the screen mode.
 */
public class PDVideoPlayer extends LiveVideoPlayer {
    private View rnRootView;

    public PDVideoPlayer(ThemedReactContext context, AttributeSet attrs, int defStyleAttr, String cover, boolean autoPlay, boolean autoReplay) {
        super(context, attrs, defStyleAttr);
        // A null cover is stored as an empty string.
        this.coverUrl = cover == null ? "" : cover;
        setAutoPlay(autoPlay);
        setAutoReplay(autoReplay);
        // Loads the cover right away, so the item shows an image before any playback.
        loadCover(true);
    }

    /**
     * The React root view the banner of this player belongs to.
     */
    public void setRNRootView(View rnRootView) {
        this.rnRootView = rnRootView;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * Passes the play settings on to the media player and creates it.
     */
    public void initPlayer() {
        mediaPlayer.setAutoPlay(autoPlay);
        mediaPlayer.setAutoReplay(autoReplay);
        // Auto play and auto replay are passed on before the media player is initialised.
        mediaPlayer.initMediaPlayer();
    }

    public void setAspectRatio(int aspectRatio) {
        mediaPlayer.setAspectRatio(aspectRatio);
    }

    /**
     * With autoPlay the video starts loading and playing now; otherwise only its cover shows.
     */
    public void preload(String url) {
        setDataSource(url);
        // Without autoPlay nothing starts: the cover is loaded again, and start has to be called
        // later to play the new url.
        if (autoPlay) {
            start();
        } else {
            loadCover(true);
        }
    }

    /**
     * Outside full screen asks to show the banner full screen at this video (position 0); in full
     * screen asks to leave it.
     */
    public void requestScreenModeChange() {
        if (fullScreenListener == null) {
            return;
        }
        if (isFullScreen()) {
            fullScreenListener.onEnterFullScreen();
        } else {
            fullScreenListener.onScreenModeChanged(0);
        }
    }

    public void enterFullScreen() {
        // Only sets the mode flag; no views are moved or resized here.
        mode = 1002;
    }

    public void exitFullScreen() {
        mode = 1001;
    }

    /**
     * In the banner's strip of small items the controls are hidden.
     */
    public void enterScaleMode() {
        if (controller != null) {
            // GONE hides the controls, and with them their taps, until exitScaleMode.
            controller.setVisibility(GONE);
        }
    }

    public void exitScaleMode() {
        if (controller != null) {
            controller.setVisibility(VISIBLE);
        }
    }
}
