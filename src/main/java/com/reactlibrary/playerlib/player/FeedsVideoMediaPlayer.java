/*
 * Runs one media player for the feed video view and turns the player's callbacks into the owning
 * FeedsVideoPlayer's integer state. It builds either an IjkMediaPlayer with a fixed set of format,
 * player and codec options or an AndroidMediaPlayer, then binds it to a Surface made from the
 * texture view's SurfaceTexture. Playback starts when the texture view reports an available
 * SurfaceTexture, which calls startPlayback. Listeners are attached on the first startPlayback
 * call only, since sourceSet stays true afterwards. The inherited fields mediaPlayer, surface,
 * surfaceTexture, textureView, prepared and aspectRatio are shared with FeedsVideoPlayer, which
 * frees them through the three release methods here.
 */
package com.reactlibrary.playerlib.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.reactlibrary.playerlib.inter.listener.OnTextureListener;
import com.reactlibrary.playerlib.utils.VideoLogUtil;
import com.reactlibrary.playerlib.view.VideoTextureView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 *@Description:多媒体播放器（video、 control）
 */
public class FeedsVideoMediaPlayer extends AbsVideoMediaPlayer {
    /**
     * Typed as the concrete view so the listeners can call its methods such as
     * setBufferPercentage, reset2, releaseResources and resetSource.
     */
    protected FeedsVideoPlayer videoPlayer;
    /**
     * Set true only after a data source has been set successfully, and nothing in this class
     * clears it, so listeners are registered once per instance.
     */
    private boolean sourceSet;

    /**
     * The cast means the player passed in must be a FeedsVideoPlayer, or construction throws
     * ClassCastException.
     */
    public FeedsVideoMediaPlayer(AbsVideoPlayer absVideoPlayer) {
        super(absVideoPlayer);
        videoPlayer = (FeedsVideoPlayer) absVideoPlayer;
    }

    @Override
    public void startPlayback() {
        // Listener registration is skipped on later calls, such as the replay that reset2 triggers
        // after completion, so each callback fires once per event.
        if (!sourceSet) {
            videoPlayer.getContainer().setKeepScreenOn(true);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnTimedTextListener(timedTextListener);
        }
        // A null or empty URL only shows a toast, and the state and the flags stay unchanged.
        if (videoPlayer.getUrl() != null && videoPlayer.getUrl().length() != 0) {
            Uri mUri = Uri.parse(videoPlayer.getUrl());
            try {
                mediaPlayer.setDataSource(videoPlayer.getContext().getApplicationContext(), mUri, videoPlayer.getHeaders());
                // When no Surface exists, one is built from surfaceTexture, so surfaceTexture must
                // already be set on that path. A fresh Surface always leads to prepareAsync. With
                // an existing Surface, the player is prepared again only when isPrepared() holds,
                // and otherwise it is only rebound.
                boolean newSurface = true;
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                } else {
                    newSurface = false;
                }
                mediaPlayer.setSurface(surface);
                mediaPlayer.setScreenOnWhilePlaying(true);
                if (newSurface) {
                    mediaPlayer.prepareAsync();
                } else if (isPrepared()) {
                    mediaPlayer.prepareAsync();
                    mediaPlayer.pause();
                }
                // 1: preparing
                videoPlayer.setCurrentState(1);
                VideoLogUtil.d("STATE_PREPARING");
                // These flags are reached only if setDataSource and the prepare calls do not
                // throw. After an IOException, sourceSet stays false, so the next call registers
                // the listeners again and retries.
                sourceSet = true;
                prepared = true;
            } catch (IOException e) {
                e.printStackTrace();
                VideoLogUtil.e("\u6253\u5f00\u64ad\u653e\u5668\u53d1\u751f\u9519\u8bef");
            }
        } else {
            Toast.makeText(videoPlayer.getContext().getApplicationContext(), "url error", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Completion loops the video when isPrepared() holds. State 7 makes reset2 reset the player
     * and call startPlayback, which sets state 1 again.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // 7: completed
            videoPlayer.setCurrentState(7);
            if (isPrepared()) {
                videoPlayer.reset2();
            }
        }
    };

    /**
     * prepared is set before the check. start() runs only when the base class's isPrepared() also
     * agrees, and otherwise the player stays prepared but idle.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            prepared = true;
            // 2: prepared
            videoPlayer.setCurrentState(2);
            if (isPrepared()) {
                iMediaPlayer.start();
            }
        }
    };

    /**
     * Anything above 97 is stored as 100, so the bar reads full near the end. For example, 98 is
     * first stored as 98 and then replaced by 100, while 97 stays 97.
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int bufferPercentage) {
            videoPlayer.setBufferPercentage(bufferPercentage);
            if (bufferPercentage > 97) {
                videoPlayer.setBufferPercentage(100);
            }
        }
    };

    /**
     * Seek completion needs no state change here.
     */
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {

        }
    };

    /**
     * Only the decoded width and height reach the texture view. The sample aspect ratio values are
     * ignored.
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int w, int h, int sar_num, int sar_den) {
            textureView.adaptVideoSize(w, h);
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // These specific what/extra codes are swallowed with no state change and no release.
            // Returning true marks the error as handled.
            if (what == -38 || what == Integer.MIN_VALUE || extra == -38 || extra == Integer.MIN_VALUE)
                return true;
            // -1: error
            videoPlayer.setCurrentState(-1);
            // Any other error sets state -1, tears down the player, surface and texture through
            // release(), and then reloads the cover image if a cover URL is set.
            videoPlayer.releaseResources();
            videoPlayer.resetSource();
            VideoLogUtil.d("listener---------onInfo1111 \u2014\u2014> what\uff1a" + what);
            return true;
        }
    };

    /**
     * Maps info codes to states. Rendering start gives 3 when isPrepared() holds, otherwise
     * pause2. Buffering start gives 6 from state 4 or 6, otherwise 5. Buffering end turns 5 into 3
     * and 6 into 4. For example, a paused state 4 goes to 6 on buffering start and back to 4 on
     * buffering end.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (isPrepared()) {
                    textureView.setVisibility(View.VISIBLE);
                    videoPlayer.setCurrentState(3);
                    VideoLogUtil.d("listener---------onInfo \u2014\u2014> MEDIA_INFO_VIDEO_RENDERING_START\uff1aSTATE_PLAYING");
                } else {
                    videoPlayer.pause2();
                    VideoLogUtil.d("listener---------onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_END\uff1a STATE_PAUSED");
                }
            } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // 4: paused, 6: buffering while paused
                if (videoPlayer.getCurrentState() == 4
                        || videoPlayer.getCurrentState() == 6) {
                    videoPlayer.setCurrentState(6);
                    VideoLogUtil.d("listener---------onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_START\uff1aSTATE_BUFFERING_PAUSED");
                } else {
                    // 5: buffering while playing
                    videoPlayer.setCurrentState(5);
                    VideoLogUtil.d("listener---------onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_START\uff1aSTATE_BUFFERING_PLAYING");
                }
            } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // The two checks run in sequence, so a move from 5 to 3 cannot match the second
                // check in the same call.
                if (videoPlayer.getCurrentState() == 5) {
                    videoPlayer.setCurrentState(3);
                    VideoLogUtil.d("listener---------onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_END\uff1a STATE_PLAYING");
                }
                if (videoPlayer.getCurrentState() == 6) {
                    videoPlayer.setCurrentState(4);
                    VideoLogUtil.d("listener---------onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_END\uff1a STATE_PAUSED");
                }
            } else if (what == 10001) {
                // The extra value of this code is passed straight to setRotation, and it is
                // applied only once the texture view exists.
                if (textureView != null) {
                    textureView.setRotation(extra);
                    VideoLogUtil.d("listener---------\u89c6\u9891\u65cb\u8f6c\u89d2\u5ea6\uff1a" + extra);
                }
            } else if (what == 801) {
                VideoLogUtil.d("listener---------\u89c6\u9891\u4e0d\u80fdseekTo\uff0c\u4e3a\u76f4\u64ad\u89c6\u9891");
            } else {
                VideoLogUtil.d("listener---------onInfo \u2014\u2014> what\uff1a" + what);
            }
            // Every info code is reported as handled.
            return true;
        }
    };

    private IMediaPlayer.OnTimedTextListener timedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

        }
    };

    /**
     * Creates the player only when none exists, so repeated calls keep the same instance. Any
     * playerType other than 222 gets the configured IjkMediaPlayer.
     */
    @Override
    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            // 222 selects the system player
            if (videoPlayer.playerType != 222) {
                createPlayer();
            } else {
                mediaPlayer = new AndroidMediaPlayer();
            }
        }
    }

    @Override
    public void releaseSurface() {
        // Surface.release is called only on API 14 and above, but the field is always cleared so
        // the next startPlayback builds a new Surface.
        if (surface != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                surface.release();
            }
            surface = null;
        }
    }

    @Override
    public void releaseSurfaceTexture() {
        // Same pattern for the SurfaceTexture. Clearing it lets the next onSurfaceAvailable store
        // a new texture and start playback again.
        if (surfaceTexture != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                surfaceTexture.release();
            }
            surfaceTexture = null;
        }
    }

    /**
     * Options are set on the new instance before any data source is given. With start-on-prepared
     * at 0 the player does not start by itself, so playback begins only from preparedListener.
     */
    @Override
    protected void createPlayer() {
        mediaPlayer = new IjkMediaPlayer();//实例化这个类
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "analyzemaxduration", 100L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 10);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 10240L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);//精确定位
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
    }

    @Override
    public void initTextureView() {
        // The texture view and its listener are created once, but the view is added to the
        // container on every call.
        if (textureView == null) {
            textureView = new VideoTextureView(videoPlayer.getContext());
            textureView.setOnTextureListener(new OnTextureListener() {
                @Override
                public void onSurfaceAvailable(SurfaceTexture texture) {
                    // The first texture is kept and starts playback. If a texture is already held,
                    // on API 16 and above it is put back on the view so the player keeps drawing
                    // to the same Surface.
                    if (surfaceTexture == null) {
                        surfaceTexture = texture;
                        VideoLogUtil.d("\u64ad\u653e\u72b6\u6001--------onSurfaceAvailable");
                        startPlayback();
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        textureView.setSurfaceTexture(surfaceTexture);
                    }
                }

                @Override
                public void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceDestroyed(SurfaceTexture surface) {
                    VideoLogUtil.d("\u64ad\u653e\u72b6\u6001--------onSurfaceDestroyed");
                    // Returns false while a SurfaceTexture is still held, and true only after
                    // releaseSurfaceTexture has cleared it.
                    return surfaceTexture == null;
                }

                @Override
                public void onSurfaceUpdated(SurfaceTexture surface) {

                }
            });
            // The aspect ratio is applied only to a newly created view.
            if (aspectRatio != null) {
                textureView.setAspectRatio(aspectRatio);
            }
        }
        textureView.addTextureView(videoPlayer.getContainer(), textureView);
    }

    /**
     * Creates the player lazily, so calling this after releaseMediaPlayer builds a fresh instance.
     */
    @Override
    public IMediaPlayer getMediaPlayer() {
        initMediaPlayer();
        return mediaPlayer;
    }

    @Override
    public VideoTextureView getTextureView() {
        return textureView;
    }

    @Override
    public void releaseMediaPlayer() {
        // Only drops the reference. releasePlayer calls release() on the player before this.
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }
    }

    /**
     * No audio focus is requested, and callers receive null.
     */
    @Override
    public AudioManager requestAudioFocus2() {
        return null;
    }
}
