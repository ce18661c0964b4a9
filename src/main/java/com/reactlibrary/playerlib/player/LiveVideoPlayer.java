/*
 * Builds the player view as a container holding the cover image, with a controller overlay added
 * on top. Playback runs through a LiveVideoMediaPlayer created in the constructor. The integer
 * currentState drives everything: start and reset2 move it forward, setCurrentState swaps the
 * cover for the texture view on playing, the is- queries read it, and releasePlayer returns it to
 * idle. The url comes from setUp or setDataSource and the overlay from setController, both before
 * start. Position, duration and seek do nothing useful until the media player reports prepared.
 * mode holds the screen mode, and 1002 means full screen.
 */
package com.reactlibrary.playerlib.player;

import android.content.Context;
import android.media.AudioManager;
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
import com.reactlibrary.playerlib.manager.VideoPlayerManager;
import com.reactlibrary.playerlib.utils.VideoLogUtil;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Player with a controller on top. States: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 buffering while playing, 6 buffering while paused, 7 completed, -1 error.
 */
public class LiveVideoPlayer extends AbsVideoPlayer {
    /**
     * Set through setOnEnterFullScreenListener; PDVideoPlayer sends its screen-mode requests to
     * it.
     */
    protected OnFullScreenListener fullScreenListener;

    public LiveVideoPlayer(Context context) {
        this(context, null);
    }

    public LiveVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cover goes into container, which is added to this view before any controller, so a
        // controller added later is drawn above it.
        container = new FrameLayout(context);
        coverImage = new ImageView(context);
        coverImage.setImageResource(R.drawable.custom_video_dd);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(coverImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Created once here. releasePlayer frees its resources but keeps this object, so later
        // starts reuse it.
        mediaPlayer = new LiveVideoMediaPlayer(this);
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        // Only stores the source; nothing loads until start.
        this.headers = headers;
    }

    /**
     * Puts the controller over the picture; a controller set before is removed.
     */
    public void setController(AbsVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        // Links the controller back to this player before adding it full size on top of the cover
        // container.
        controller.setVideoPlayer(this);
        addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public AbsVideoPlayerController getController() {
        return controller;
    }

    @Override
    public void setOnEnterFullScreenListener(OnFullScreenListener onEnterFullScreenListener) {
        this.fullScreenListener = onEnterFullScreenListener;
    }

    /**
     * Makes this the current player of its URL, then starts from idle or resumes (see reset2).
     */
    public void start() {
        // Registers with the manager keyed by url before playing. NetChangedReceiver looks the
        // player up the same way when it needs to pause it.
        VideoPlayerManager.getInstance(url).setCurrentVideoPlayer(this);
        // From idle it starts a fresh load. Any other state goes through reset2, which resumes,
        // replays or only logs.
        if (currentState == 0) {
            startPlay(url);
        } else {
            reset2();
        }
    }

    /**
     * Paused (4) and buffering-paused (6) go on playing; completed (7) and failed (-1) play again
     * from the start; idle starts.
     */
    @Override
    public void reset2() {
        // Paused at 4 restarts the media player and moves to playing 3. Buffering-paused 6 moves
        // to buffering-playing 5. Both then notify the controller at the end.
        if (currentState == 4) {
            mediaPlayer.getMediaPlayer().start();
            setCurrentState(3);
        } else if (currentState == 6) {
            mediaPlayer.getMediaPlayer().start();
            setCurrentState(5);
        } else if (currentState == 7 || currentState == -1) {
            // These branches return before the controller call at the end, so reset2 itself
            // reports no state for them.
            replay();
            return;
        } else if (currentState == 0 && !TextUtils.isEmpty(url)) {
            startPlay(url);
            return;
        } else {
            // Preparing, prepared, playing and buffering-playing, and idle without a url, only log
            // here and leave the state as it is.
            VideoLogUtil.d("VideoPlayer在mCurrentState == " + currentState + "时不能调用restart()方法.");
            return;
        }
        // Reached only by the two resume branches above.
        controller.onStateChanged(currentState);
    }

    /**
     * Plays the current source again from the start with the same surface.
     */
    public void replay() {
        // reset returns the existing media player to its initial state, so startPlayback can
        // prepare the source again on the same object.
        mediaPlayer.getMediaPlayer().reset();
        mediaPlayer.startPlayback();
        // The mute flag is applied to the restarted player: 0 on both channels when muted,
        // otherwise 1.
        float volume = mute ? 0f : 1f;
        mediaPlayer.getMediaPlayer().setVolume(volume, volume);
    }

    /**
     * Shows the cover again in place of the failed picture.
     */
    public void showError() {
        // The cover is shown again and the texture view, when there is one, is hidden beneath it.
        coverImage.setVisibility(VISIBLE);
        if (mediaPlayer.getTextureView() != null) {
            mediaPlayer.getTextureView().setVisibility(View.GONE);
        }
    }

    /**
     * Drops the failed player and its surface, so that the next start sets everything up anew.
     */
    public void resetPlayerState() {
        releasePlayer();
    }

    public void releasePlayer() {
        // The prepared flag is cleared first, so from here on position, duration and seek treat
        // the player as unprepared.
        mediaPlayer.prepared = false;
        mediaPlayer.getMediaPlayer().release();
        mediaPlayer.releaseMediaPlayer();
        // The texture view leaves the container before the surface and its texture are released.
        if (container != null && mediaPlayer.getTextureView() != null) {
            container.removeView(mediaPlayer.getTextureView());
        }
        mediaPlayer.releaseSurface();
        mediaPlayer.releaseSurfaceTexture();
        mediaPlayer.abandonAudioFocus();
        // Back to idle, so the next start calls startPlay for a fresh load instead of going
        // through reset2.
        currentState = 0;
    }

    @Override
    public void release() {
        // Sets mode to 1001, the value exitFullScreen uses, so isFullScreen is false afterwards.
        mode = 1001;
        releasePlayer();
        if (controller != null) {
            // The controller is told the idle state 0 that releasePlayer left.
            controller.onStateChanged(currentState);
        }
    }

    @Override
    public void setCurrentState(int state) {
        currentState = state;
        // Only the playing state swaps the cover for the texture view. Other states change nothing
        // on screen here, so the cover stays until playback first reaches 3.
        if (state == 3) {
            coverImage.setVisibility(GONE);
            mediaPlayer.getTextureView().setVisibility(VISIBLE);
        }
    }

    public void setBufferPercentage(int percent) {
        // Stored as reported; getBufferPercentage returns the last value set.
        bufferedPercent = percent;
    }

    @Override
    public int getBufferPercentage() {
        return bufferedPercent;
    }

    @Override
    public long getCurrentPosition() {
        // Gives 0 until prepared, so progress reads 0 instead of querying an unprepared player.
        return mediaPlayer.isPrepared() ? mediaPlayer.getMediaPlayer().getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer.isPrepared() ? mediaPlayer.getMediaPlayer().getDuration() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer.isPrepared()) {
            // A seek before prepare is dropped, not queued.
            mediaPlayer.getMediaPlayer().seekTo(position);
        }
    }

    @Override
    public long getTcpSpeed() {
        IMediaPlayer player = mediaPlayer.getMediaPlayer();
        // Only the ijk player reports a TCP speed; any other media player gives 0.
        return player instanceof IjkMediaPlayer ? ((IjkMediaPlayer) player).getTcpSpeed() : 0;
    }

    /**
     * Playback speed is not adjustable in this player.
     */
    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public int getVolume() {
        // The level is the device's music stream, shared with other apps, not a per-player level.
        return mediaPlayer.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxVolume() {
        return mediaPlayer.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setVolume(int volume) {
        // Flags 0 changes the stream without showing the system volume UI.
        mediaPlayer.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public int getPlayType() {
        return mode;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setDataSource(String url) {
        // Only stores the url; nothing reloads until start.
        this.url = url;
    }

    @Override
    public boolean isFullScreen() {
        // 1002 is the mode that PDVideoPlayer.enterFullScreen sets.
        return mode == 1002;
    }

    /**
     * This player has no tiny window.
     */
    @Override
    public void enterTinyScreen() {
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

    @Override
    public boolean isIdleState() {
        return currentState == 0;
    }

    @Override
    public boolean isBufferingState() {
        // Both buffering states count, whether playback goes on or stays paused after buffering.
        return currentState == 5 || currentState == 6;
    }

    @Override
    public boolean isBufferingPlaying() {
        return currentState == 5;
    }

    public boolean isBufferingPaused() {
        return currentState == 6;
    }
}
