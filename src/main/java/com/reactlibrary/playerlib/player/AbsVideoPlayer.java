/*
 * Abstract FrameLayout video view that keeps playback state and display mode as int codes and
 * hands decoding and rendering to the AbsVideoMediaPlayer in mediaPlayer. startPlay builds the
 * media player, audio focus and TextureView from scratch when currentState is 0; otherwise it
 * resets and restarts the existing player. pause2 moves the state and notifies the controller.
 * Subclasses supply the state setter and the position, volume, speed and URL accessors, and must
 * set coverImage, container and mediaPlayer before these methods run.
 */
package com.reactlibrary.playerlib.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.BaseRequestOptions;
import com.reactlibrary.R;
import com.reactlibrary.playerlib.controller.AbsVideoPlayerController;
import com.reactlibrary.playerlib.inter.listener.OnFullScreenListener;
import com.reactlibrary.playerlib.inter.player.InterPropertyVideoPlayer;
import com.reactlibrary.playerlib.inter.player.InterScreenVideoPlayer;
import com.reactlibrary.playerlib.inter.player.InterStateVideoPlayer;
import com.reactlibrary.playerlib.inter.player.InterVideoController;
import com.reactlibrary.playerlib.utils.VideoLogUtil;

import java.util.Map;

public abstract class AbsVideoPlayer extends FrameLayout implements InterPropertyVideoPlayer, InterScreenVideoPlayer, InterStateVideoPlayer {

    protected Context context;
    protected Map<String, String> headers;
    protected Boolean mute = false;
    public AbsVideoPlayerController controller;
    /**
     * Both startPlay and pause2 dereference this without a null check.
     */
    public AbsVideoMediaPlayer mediaPlayer;
    protected int bufferedPercent;
    protected String url;

    public abstract AbsVideoPlayerController getController();

    public abstract void setOnEnterFullScreenListener(OnFullScreenListener onEnterFullScreenListener);

    public boolean autoReplay = true;
    /**
     * Starts false here, but true in AbsVideoMediaPlayer; setAutoPlay pushes the value down.
     */
    public boolean autoPlay = false;

    /**
     * 播放类型，222为AndroidMediaPlayer
     */
    public int playerType = 111;

    /**
     * A value of 0 makes startPlay build a fresh pipeline. pause2 turns 5 into 6, which it logs as
     * STATE_BUFFERING_PAUSED, or otherwise writes 4, which it logs as STATE_PAUSED.
     */
    protected int currentState = 0;
    /**
     * isNormalMode checks for 1001, isFullScreenMode for 1002 and isTinyMode for 1004; setMode
     * stores any int, so other values make all three false.
     */
    protected int mode = 1001;
    protected FrameLayout container;
    protected ImageView coverImage;
    protected String coverUrl = "";


    public boolean isNormalMode() {
        return mode == 1001;
    }

    public boolean isTinyMode() {
        return mode == 1004;
    }

    public boolean isFullScreenMode() {
        return mode == 1002;
    }

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferPercentage();

    /**
     * 加载封面
     */
    protected void loadCover(boolean force) {

        // Nothing loads while the view is unset or no cover URL is set, and any exception from
        // building the request is printed and not rethrown.
        if (coverImage == null || coverUrl.equals("")) {
            return;
        }
        try {
            BaseRequestOptions builder = Glide.with(coverImage).load(new GlideUrl(Uri.parse(coverUrl).toString(), Headers.DEFAULT));
            // Only a forced load asks Glide for the placeholder drawable.
            if (force)
                builder.placeholder(R.drawable.custom_video_dd);
            // Integer.MIN_VALUE: 原始尺寸
            ((RequestBuilder) builder.override(Integer.MIN_VALUE)).into(coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void pause2() {

        // Example: state 5 becomes 6; state 3 with prepared true becomes 4; state 6, or a player
        // that is not prepared, is left unchanged.
        if (currentState == 5) {
            // getMediaPlayer calls initMediaPlayer first, so a missing IMediaPlayer would be
            // created here just to be paused.
            mediaPlayer.getMediaPlayer().pause();
            currentState = 6;
            VideoLogUtil.log("\u64ad\u653e\u72b6\u6001--------STATE_BUFFERING_PAUSED");
        } else if (mediaPlayer.prepared && currentState != 6) {
            mediaPlayer.getMediaPlayer().pause();
            currentState = 4;
            VideoLogUtil.log("\u64ad\u653e\u72b6\u6001--------STATE_PAUSED");
        }
        // The controller is notified even when no branch ran, so it also receives an unchanged
        // state.
        InterVideoController controller = this.controller;
        if (controller != null) {
            controller.onStateChanged(currentState);
        }
    }


    public FrameLayout getContainer() {
        return container;
    }

    public int getCurrentState() {
        return currentState;
    }

    public abstract void setCurrentState(int currentState);

    public Map<String, String> getHeaders() {
        return headers;
    }

    public AbsVideoPlayer(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    public AbsVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    protected void startPlay(final String contentUrl) {
        // The cover is shown before either path, so coverImage must already be set.
        coverImage.setVisibility(VISIBLE);

        // The fresh path requests audio focus, creates the IMediaPlayer and then the TextureView;
        // playback starts later from the texture listener, when the first surface becomes
        // available.
        if (currentState == 0) {
            mediaPlayer.requestAudioFocus2();
            mediaPlayer.initMediaPlayer();
            mediaPlayer.initTextureView();
            VideoLogUtil.log("\u64ad\u653e\u72b6\u6001--------VideoPlayer\u91cd\u65b0\u521b\u5efa");


        } else {

            // The reuse path hides the view and resets the existing player before startPlayback,
            // so textureView must already exist from an earlier state-0 call.
            mediaPlayer.textureView.setVisibility(GONE);
            mediaPlayer.getMediaPlayer().reset();
            mediaPlayer.startPlayback();

            // Volume is set after the restart so that mute carries across it; the fresh path sets
            // no volume here.
            if (mute)
                mediaPlayer.getMediaPlayer().setVolume(0f, 0f);
            else
                mediaPlayer.getMediaPlayer().setVolume(1f, 1f);
            VideoLogUtil.log("\u64ad\u653e\u72b6\u6001--------\u590d\u7528 \u5bfc\u81f4\u91cd\u65b0\u5f00\u59cb\u64ad\u653e");

        }


    }


    public AbsVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Stores the flag and forwards it to the helper only when one already exists.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (mediaPlayer != null)
            mediaPlayer.setAutoPlay(autoPlay);
    }

    public void setAutoReplay(boolean autoReplay) {
        this.autoReplay = autoReplay;
        if (mediaPlayer != null)
            mediaPlayer.setAutoReplay(autoReplay);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public abstract void setSpeed(float speed);

    public abstract long getTcpSpeed();

    public abstract int getVolume();

    public abstract int getMaxVolume();

    public abstract void setVolume(int volume);

    public abstract int getPlayType();

    public abstract String getUrl();
}
