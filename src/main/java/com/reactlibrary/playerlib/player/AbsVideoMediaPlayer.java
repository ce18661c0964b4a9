/*
 * Abstract helper that owns one IMediaPlayer, its TextureView, the SurfaceTexture, the Surface and
 * audio focus for the AbsVideoPlayer it is built with. initMediaPlayer creates the player lazily:
 * it calls the subclass's createPlayer, or uses AndroidMediaPlayer when the owner's playerType is
 * 222. getMediaPlayer initializes first on every call. initTextureView wires the view so that the
 * first available surface is saved and starts playback, while later surfaces get the saved one
 * back. The release methods null their fields, so the next init call builds them again.
 */
package com.reactlibrary.playerlib.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.view.Surface;

import com.reactlibrary.playerlib.inter.listener.OnTextureListener;
import com.reactlibrary.playerlib.utils.VideoLogUtil;
import com.reactlibrary.playerlib.view.VideoTextureView;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/// 一个播放器，可以依赖视频播放器
public abstract class AbsVideoMediaPlayer {

    /**
     * Applied to the TextureView when it is created and whenever setAspectRatio runs; null skips
     * the call at creation.
     */
    public Integer aspectRatio;
    /**
     * AbsVideoPlayer.pause2 reads this flag before pausing; this class only gives it its initial
     * false.
     */
    public boolean prepared = false;
    protected IMediaPlayer mediaPlayer;
    private boolean autoReplay = true;
    private boolean autoPlay = true;
    protected AbsVideoPlayer player;

    /**
     * Private, so every subclass must pass an owning player, which initMediaPlayer and
     * initTextureView dereference.
     */
    private AbsVideoMediaPlayer() {

    }

    public AbsVideoMediaPlayer(AbsVideoPlayer player) {
        this.player = player;
    }

    protected Surface surface;

    protected VideoTextureView textureView;


    protected SurfaceTexture surfaceTexture;
    protected AudioManager audioManager;

    protected abstract void createPlayer();

    public void initMediaPlayer() {
        // A non-null mediaPlayer skips creation, and releaseMediaPlayer makes the next call create
        // a player again.
        if (mediaPlayer == null) {
            if (player.playerType != 222) {
                //默认使用这个播放
                createPlayer();
            } else {
                //playerType为222时使用AndroidMediaPlayer
                mediaPlayer = new AndroidMediaPlayer();
            }
            // createPlayer must assign mediaPlayer, because this line dereferences it after either
            // branch.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * 释放Surface
     */
    public void releaseSurface() {
        if (surface != null) {
            // The field is cleared even when the version check skips release.
            if (Build.VERSION.SDK_INT >= 14)
                surface.release();
            surface = null;
        }
    }

    /**
     * 释放SurfaceTexture
     */
    public void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            if (Build.VERSION.SDK_INT >= 14)
                surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void abandonAudioFocus() {
        if (audioManager != null) {
            // Abandons focus with a null listener, then clears the field, so repeat calls do
            // nothing until audioManager is set again.
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
    }

    public abstract AudioManager requestAudioFocus2();

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public IMediaPlayer getMediaPlayer() {
        initMediaPlayer();
        return mediaPlayer;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * True once playback has been set up and until the player is released.
     */
    public boolean isPrepared() {
        return prepared;
    }


    /**
     * Requests focus on every call, then returns the field rather than requestAudioFocus2's return
     * value, so the result is whatever that method left in audioManager.
     */
    public AudioManager getAudioManager() {
        requestAudioFocus2();
        return audioManager;
    }

    public VideoTextureView getTextureView() {
        return textureView;
    }

    public void initTextureView() {

        if (textureView == null) {
            VideoLogUtil.log("\u64ad\u653e\u72b6\u6001--------initTextureView");
            textureView = new VideoTextureView(player.getContext());
            if (aspectRatio != null)
                textureView.setAspectRatio(aspectRatio);
            textureView.setOnTextureListener(new OnTextureListener() {
                            @Override
                            public void onSurfaceAvailable(SurfaceTexture surface) {

                                // 已有SurfaceTexture时复用，否则保存并开始播放
                                if (surfaceTexture == null) {
                                    surfaceTexture = surface;
                                    VideoLogUtil.log("\u64ad\u653e\u72b6\u6001--------onSurfaceAvailable");
                                    startPlayback();
                                } else {
                                    // When a later surface arrives, the view is given the saved
                                    // texture that playback started on; the call is skipped below
                                    // API 16.
                                    if (Build.VERSION.SDK_INT >= 16)
                                        textureView.setSurfaceTexture(surfaceTexture);
                                }

                            }

                            @Override
                            public void onSurfaceSizeChanged(SurfaceTexture surface, int width, int
                                    height) {

                            }

                            @Override
                            public boolean onSurfaceDestroyed(SurfaceTexture surface) {
                                VideoLogUtil.log("\u64ad\u653e\u72b6\u6001--------onSurfaceDestroyed" + (surfaceTexture == null));
                                // Returns true only when no texture is saved; while one is kept it
                                // returns false, which is the case where onSurfaceAvailable later
                                // hands it back.
                                return surfaceTexture == null;

                            }

                            @Override
                            public void onSurfaceUpdated(SurfaceTexture surface) {

                            }
                        }
            );
        }
        // Runs on every call, even when the view already existed, passing it with the owner's
        // container.
        textureView.addTextureView(player.getContainer(), textureView);
    }

    public abstract void startPlayback();

    public void setAutoReplay(boolean replay) {
        autoReplay = replay;
    }

    public boolean isAutoReplay() {
        return autoReplay;

    }
    /**
     * Stores the ratio so a view created later gets it, and applies it at once to an existing
     * view.
     */
    public void setAspectRatio(Integer aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (textureView != null)
            textureView.setAspectRatio(aspectRatio);
    }

    public void releaseMediaPlayer() {
        // Only drops the reference; the next getMediaPlayer or initMediaPlayer call builds a new
        // player.
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }
    }

}
