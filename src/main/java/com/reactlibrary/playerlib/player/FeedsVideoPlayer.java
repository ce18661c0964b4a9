/*
 * A view that hosts a feed video, made of a FrameLayout container holding a cover image plus a
 * FeedsVideoMediaPlayer that adds its texture view and drives playback. The integer currentState
 * is shared with the media player: its listeners write it through setCurrentState, while reset2,
 * setInterrupted and releasePlayer read it to resume, loop or tear down. Callers set the video and
 * cover with setDataSource(String, String), start with startPlayback, and finish with release,
 * which frees the player, surface and texture and returns the state to 0. Playback starts muted.
 */
package com.reactlibrary.playerlib.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.reactlibrary.R;
import com.reactlibrary.playerlib.controller.AbsVideoPlayerController;
import com.reactlibrary.playerlib.inter.listener.OnFullScreenListener;
import com.reactlibrary.playerlib.inter.listener.OnPreparedListener;
import com.reactlibrary.playerlib.utils.VideoLogUtil;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 *@Description:页面视图显示
 */
public class FeedsVideoPlayer extends AbsVideoPlayer {
    /**
     * True only while a setInterrupted(true) call has paused playback, so a later false resumes
     * just what that call paused.
     */
    private boolean interrupted = false;
    private OnPreparedListener preparedListener;

    public FeedsVideoPlayer(Context context) {
        this(context, null);
    }

    public FeedsVideoPlayer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The other two constructors both end here, so every instance builds its views and media
     * player at construction.
     */
    public FeedsVideoPlayer(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Muted by default. reset2 reapplies this flag when a finished video restarts.
        mute = true;
        container = new FrameLayout(context);
        coverImage = new ImageView(context);
        container.addView(coverImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverImage.setImageResource(R.drawable.custom_video_dd);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The media player exists before any source or texture, and it receives the autoPlay value
        // as it stands at construction.
        mediaPlayer = new FeedsVideoMediaPlayer(this);
        mediaPlayer.setAutoPlay(autoPlay);
        addView(container, params);
    }

    /**
     * Measures and lays the view out again at its current size straight away. Nothing happens
     * while the width or height is still 0.
     */
    private void forceLayoutSize() {
        if (getWidth() > 0 && getHeight() > 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY);
            measure(widthMeasureSpec, heightMeasureSpec);
            layout(getLeft() + getPaddingLeft(), getTop() + getPaddingTop(), getWidth() + getLeft() + getPaddingLeft(), getHeight() + getPaddingTop() + getTop());
        }
    }

    @Override
    public boolean isIdleState() {
        // 0: idle
        return currentState == 0;
    }

    @Override
    public boolean isBufferingState() {
        // 6: buffering while paused
        return currentState == 6;
    }

    @Override
    public boolean isBufferingPlaying() {
        // 5: buffering while playing
        return currentState == 5;
    }

    public void releaseResources() {
        release();
    }

    /**
     * Chooses the action from the state. From 4 it starts and sets 3, and from 6 it starts and
     * sets 5. From 7 it resets, replays through startPlayback and restores the mute volume. In any
     * other state it starts from the stored URL when that URL is non-empty.
     */
    @Override
    public void reset2() {
        if (currentState == 4) {
            mediaPlayer.getMediaPlayer().start();
            currentState = 3;
            VideoLogUtil.d("\u64ad\u653e\u72b6\u6001--------STATE_PLAYING" + toString());
        } else if (currentState == 6) {
            mediaPlayer.getMediaPlayer().start();
            currentState = 5;
            VideoLogUtil.d("\u64ad\u653e\u72b6\u6001--------STATE_BUFFERING_PLAYING");
        } else if (currentState == 7) {
            mediaPlayer.getMediaPlayer().reset();
            mediaPlayer.startPlayback();
            if (mute) {
                mediaPlayer.getMediaPlayer().setVolume(0, 0);
            } else {
                mediaPlayer.getMediaPlayer().setVolume(1, 1);
            }
            VideoLogUtil.d("\u64ad\u653e\u72b6\u6001--------\u5b8c\u6210\u64ad\u653e\u6216\u8005\u64ad\u653e\u9519\u8bef\uff0c\u5219\u91cd\u65b0\u64ad\u653e");
        } else {
            if (!TextUtils.isEmpty(getUrl())) {
                startPlayback(getUrl());
            }
            VideoLogUtil.d("VideoPlayer\u5728mCurrentState == " + currentState + "\u65f6\u4e0d\u80fd\u8c03\u7528restart()\u65b9\u6cd5.");
        }
    }

    @Override
    public int getBufferPercentage() {
        return bufferedPercent;
    }

    @Override
    public FrameLayout getContainer() {
        return container;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getMediaPlayer() != null ? mediaPlayer.getMediaPlayer().getCurrentPosition() : 0L;
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getMediaPlayer() != null ? mediaPlayer.getMediaPlayer().getDuration() : 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getPlayType() {
        return mode;
    }

    @Override
    public long getTcpSpeed() {
        // Only the IjkMediaPlayer reports a TCP speed, and any other player gives 0.
        return mediaPlayer.getMediaPlayer() instanceof IjkMediaPlayer ? ((IjkMediaPlayer) mediaPlayer.getMediaPlayer()).getTcpSpeed() : 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Reloads the cover only when a cover URL is set. The error listener uses this after a
     * teardown.
     */
    public void resetSource() {
        if (!TextUtils.isEmpty(coverUrl)) {
            VideoLogUtil.d("VideoPlayer\u5728reset" + coverUrl);
            loadCover(true);
        }
    }

    @Override
    public boolean isCompleted() {
        return currentState == 7;
    }

    @Override
    public boolean isPaused() {
        return currentState == 4;
    }

    @Override
    public boolean isPlaying() {
        return currentState == 3;
    }

    public void mute() {
        if (mediaPlayer.getMediaPlayer() != null) {
            mediaPlayer.getMediaPlayer().setVolume(0, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VideoLogUtil.d("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * An empty or null video URL is only logged. It is still stored, and the cover is always
     * loaded.
     */
    public final void setDataSource(String videoUrl, String coverImageUrl) {
        if (videoUrl == null || videoUrl.length() == 0) {
            VideoLogUtil.d("\u8bbe\u7f6e\u53c2\u6570-------\u8bbe\u7f6e\u7684\u89c6\u9891\u94fe\u63a5\u4e0d\u80fd\u4e3a\u7a7a");
        }
        url = videoUrl;
        coverUrl = coverImageUrl;
        loadCover(true);
    }

    /**
     * Returns the mode to normal, frees the player and surfaces, and then asks the runtime for
     * garbage collection.
     */
    @Override
    public void release() {
        // 1001: normal mode
        mode = 1001;
        releasePlayer();
        Runtime.getRuntime().gc();
    }

    @Override
    public void requestLayout() {
        // Each layout request also forces an immediate measure and layout at the current size.
        super.requestLayout();
        forceLayoutSize();
    }

    /**
     * An empty argument falls back to the URL stored by setDataSource.
     */
    public void startPlayback(String str) {
        if (TextUtils.isEmpty(str)) {
            str = url;
        }
        startPlay(str);
    }

    @Override
    public void seekTo(long j) {
        // A negative position is only logged and is still passed to the player.
        if (j < 0) {
            VideoLogUtil.d("\u8bbe\u7f6e\u53c2\u6570-------\u8bbe\u7f6e\u5f00\u59cb\u8df3\u8f6c\u64ad\u653e\u4f4d\u7f6e\u4e0d\u80fd\u5c0f\u4e8e0");
        }
        if (mediaPlayer.getMediaPlayer() != null) {
            mediaPlayer.getMediaPlayer().seekTo(j);
        }
    }


    public void setBufferPercentage(int i) {
        bufferedPercent = i;
    }

    @Override
    public void setCurrentState(int i) {
        // Entering state 3 swaps the cover image for the texture view, so the texture view must
        // already exist by then.
        currentState = i;
        if (3 == i) {
            coverImage.setVisibility(GONE);
            mediaPlayer.textureView.setVisibility(VISIBLE);
        }
    }

    public boolean getContinueFromLastPosition() {
        return false;
    }

    @Override
    public AbsVideoPlayerController getController() {
        return null;
    }

    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setDataSource(String str) {
    }

    /**
     * true pauses only while playing. false resumes only if an earlier true paused, and reset2 picks
     * the action from the current state.
     */
    public void setInterrupted(boolean isInterrupted) {
        // Pauses only from playing (3), buffering while playing (5) or prepared (2). For example,
        // from state 2 it pauses and sets the flag, and a later false call hands the decision to
        // reset2.
        if (isInterrupted) {
            if (isPlaying() || isBufferingPlaying() || currentState == 2) {
                pause2();
                interrupted = true;
            }
        } else if (interrupted) {
            reset2();
            interrupted = false;
        }
    }

    public void setMuted(Boolean muted) {
        // The flag is stored before the volume is set, so a later loop through reset2 keeps the
        // same mute setting.
        mute = muted;
        if (muted) {
            mediaPlayer.getMediaPlayer().setVolume(0, 0);
        } else {
            mediaPlayer.getMediaPlayer().setVolume(1, 1);
        }
    }

    @Override
    public void setOnEnterFullScreenListener(OnFullScreenListener onFullScreenListener) {
    }

    public void setPlayerType(int i) {
        playerType = i;
    }

    public void setPrepared(IMediaPlayer iMediaPlayer) {
        if (preparedListener != null) {
            preparedListener.onPrepared(iMediaPlayer);
        }
    }

    @Override
    public void setSpeed(float f) {
    }

    @Override
    public void setVolume(int i) {
        // The integer is applied as the same float to both channels, so 1 gives full volume and 0
        // silence.
        IMediaPlayer player = mediaPlayer.getMediaPlayer();
        if (player != null) {
            float f = (float) i;
            player.setVolume(f, f);
        }
    }

    @Override
    public boolean isFullScreenMode() {
        // 1002: full screen mode
        return mode == 1002;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void enterTinyScreen() {

    }

    public void releasePlayer() {
        // The player is released before its reference is dropped. Next the texture view is removed
        // from the container, then the Surface and SurfaceTexture are freed, and the state returns
        // to idle.
        mediaPlayer.prepared = false;
        if (mediaPlayer.getMediaPlayer() != null) {
            mediaPlayer.getMediaPlayer().release();
            mediaPlayer.releaseMediaPlayer();
        }
        if (container != null) {
            container.removeView(mediaPlayer.getTextureView());
        }

        mediaPlayer.releaseSurface();
        mediaPlayer.releaseSurfaceTexture();
        currentState = 0;
    }
}
