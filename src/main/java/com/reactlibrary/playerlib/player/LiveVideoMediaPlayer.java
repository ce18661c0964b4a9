/*
 * Plays a live stream through an ijkplayer instance that draws onto a texture view placed in the
 * owning player's container. initTextureView builds that view once, and the first surface texture
 * it offers triggers startPlayback, which attaches the listeners, sets the data source and
 * surface, and starts asynchronous preparation. The listeners turn player events into numeric
 * states on the owning LiveVideoPlayer and report them to its controller through onStateChanged.
 * The surfaceTexture, surface, prepared, textureView and mediaPlayer fields are shared with the
 * parent class, and createPlayer fills the new instance with low-latency ijk options.
 */
package com.reactlibrary.playerlib.player;

import android.content.Context;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * 直播播放器（继承父类）
 */

public class LiveVideoMediaPlayer extends AbsVideoMediaPlayer {

    /**
     * The same object the parent holds, cast once so live-specific calls such as getUrl and
     * getHeaders are available; the constructor throws ClassCastException if the player is not a
     * LiveVideoPlayer.
     */
    private LiveVideoPlayer livePlayer;
    /**
     * Set true at the end of the first successful startPlayback setup; while it stays true, later
     * calls skip re-attaching the listeners.
     */
    private boolean preparing;

    public LiveVideoMediaPlayer(AbsVideoPlayer player) {
        super(player);
        this.livePlayer = (LiveVideoPlayer) player;
    }

    @Override
    public void initTextureView() {
        // The view is created and given its listener only once, but it is added to the container
        // on every call, and aspectRatio is applied only at creation.
        if (textureView == null) {
            VideoLogUtil.i("播放状态--------" + "initTextureView");
            textureView = new VideoTextureView(livePlayer.getContext());
            if (aspectRatio != null)
                textureView.setAspectRatio(aspectRatio);

            textureView.setOnTextureListener(new OnTextureListener() {
                @Override
                public void onSurfaceAvailable(SurfaceTexture texture) {
                    // The first texture offered is kept and starts playback; later offers
                    // re-attach that kept texture instead, so the Surface built from it in
                    // startPlayback stays the one the decoder draws into.
                    if (surfaceTexture ==  null) {
                        surfaceTexture = texture;
                        VideoLogUtil.i("播放状态--------" + "onSurfaceAvailable");
                        startPlayback();
                    } else {
                        // setSurfaceTexture is only called on API 16 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            textureView.setSurfaceTexture(surfaceTexture);
                    }
                }

                @Override
                public void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceDestroyed(SurfaceTexture surface) {
                    // Returns true only while no texture has been kept, so once playback owns a
                    // texture the view is told not to treat it as released.
                    VideoLogUtil.i("播放状态--------" + "onSurfaceDestroyed" + (surfaceTexture == null));
                    return surfaceTexture == null;
                }

                @Override
                public void onSurfaceUpdated(SurfaceTexture surface) {
                }
            });
        }
        textureView.addTextureView(livePlayer.getContainer(), textureView);
    }

    @Override
    public void startPlayback() {
        initMediaPlayer();
        // The screen is kept on before the URL check, so an empty URL still leaves keep-screen-on
        // set.
        livePlayer.getContainer().setKeepScreenOn(true);
        if (!preparing) {
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnTimedTextListener(timedTextListener);
        }

        // A null or empty URL shows a toast and returns before the state changes, leaving the
        // current state as it was.
        if(livePlayer.getUrl() == null || livePlayer.getUrl().length() == 0) {
            Toast.makeText(livePlayer.getContext().getApplicationContext(), "Invalid video link", Toast.LENGTH_LONG).show();
            return;
        }

        Uri uri = Uri.parse(livePlayer.getUrl()) ;
        try {
            mediaPlayer.setDataSource(livePlayer.getContext().getApplicationContext(), uri, livePlayer.getHeaders());
            boolean createSurface = false;
            // A Surface is built from surfaceTexture only the first time, which needs
            // onSurfaceAvailable to have stored a texture already; that first pass always calls
            // prepareAsync.
            if (surface == null) {
                createSurface = true;
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // With an existing surface, preparation restarts only when isPrepared() is true, and
            // the player is paused right after so it does not begin playing on its own.
            if (createSurface) {
                mediaPlayer.prepareAsync();
            } else if (isPrepared()) { //如果已经prepared
                mediaPlayer.prepareAsync();
                mediaPlayer.pause();
            }
            // State 1 is the one logged as STATE_PREPARING; prepared and preparing are set here,
            // before the onPrepared callback arrives.
            livePlayer.setCurrentState(1);
            livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
            prepared = true;
            preparing = true;
            VideoLogUtil.i("STATE_PREPARING");
        } catch (IOException e) {
            e.printStackTrace();
            VideoLogUtil.e("打开播放器发生错误");
        }
    }

    @Override
    protected void createPlayer() {
        // The options below are applied to each new instance as it is created; the small probesize
        // of 10240 bytes and the short analyze durations limit how much of the stream is read
        // before playback can begin.
        mediaPlayer = new IjkMediaPlayer();
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 0);
        //数据立即flush
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 10240L);
        //丢弃帧
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
        //关闭OpenSL ES音频输出
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);
        //像素格式设为RV32
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        //丢帧
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
        //不检测http range支持
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        //跳过环路滤波
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
        //关闭Mediacodec硬解码
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        //硬解码时自动旋转视频
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        ((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
    }

    @Override
    public AudioManager requestAudioFocus2() {
        // Focus is requested only when the manager is first fetched; later calls return the cached
        // manager without asking again, and the request passes no focus-change listener.
        if (audioManager == null) {
            audioManager = (AudioManager) livePlayer.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        return audioManager;
    }

    /*播放完成*/
    private IMediaPlayer.OnCompletionListener completionListener
            = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // State 7 is the one logged as STATE_COMPLETED; it is reported before the choice
            // between replaying and stopping.
            livePlayer.setCurrentState(7);
            livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
            if (isAutoReplay() && isPrepared()) { //循环
                livePlayer.replay();
            } else {
                // Without a replay the video view is hidden and the screen may turn off again.
                textureView.setVisibility(View.GONE);
                VideoLogUtil.i("listener---------onCompletion ——> STATE_COMPLETED");
                livePlayer.getContainer().setKeepScreenOn(false);
            }
        }
    };

    /*播放器就绪*/
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Because createPlayer sets start-on-prepared to 0, ijk does not start by itself, so
            // playback begins only through this explicit start call.
            prepared = true;
            livePlayer.setCurrentState(2);
            livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
            VideoLogUtil.i("listener---------onPrepared ——> STATE_PREPARED");
            if (isPrepared()) {
                mp.start();
            }
        }
    };

    /*缓存进度*/
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Values above 97 are stored as 100: a report of 98 ends as 100, while 97 stays 97.
            livePlayer.setBufferPercentage(percent);
            if (percent > 97)
                livePlayer.setBufferPercentage(100);
            VideoLogUtil.i("listener---------onBufferingUpdate ——> " + percent);
        }
    };

    /*seek完成*/
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
        }
    };

    /*视频尺寸有变化*/
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // The player's new frame size is passed to the texture view so it can resize; the
            // aspect ratio arguments are not used.
            textureView.adaptVideoSize(width, height);
        }
    };

    /*播放器错误*/
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // The error path is skipped whenever either code equals -38 or Integer.MIN_VALUE;
            // those events are only logged, and the method returns true in every case.
            if (what != -38 && what != -2147483648 && extra != -38 && extra != -2147483648) {
                livePlayer.setCurrentState(-1);
                livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
                livePlayer.showError();
                // After state -1 is reported and the error is shown, the owning player resets its
                // own state.
                livePlayer.resetPlayerState();
            }
            VideoLogUtil.i("listener---------onError ——> STATE_ERROR ———— what：" + what + ", extra: " + extra);
            return true;
        }
    };

    /*其余事件回调*/
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // The first rendered frame makes the view visible and moves to state 3, logged as
                // STATE_PLAYING, but only when isPrepared() is true; otherwise playback is paused
                // through the owning player.
                if (isPrepared()) {
                    textureView.setVisibility(View.VISIBLE);
                    livePlayer.setCurrentState(3);
                    livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
                    VideoLogUtil.i("listener---------onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING");
                } else {
                    livePlayer.pause2();
                    VideoLogUtil.i("listener---------onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED");
                }
            } else if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // Buffering that starts from state 4 or 6 becomes state 6, logged as
                // STATE_BUFFERING_PAUSED; from any other state it becomes 5, logged as
                // STATE_BUFFERING_PLAYING.
                if (livePlayer.getCurrentState() == 4 ||
                        livePlayer.getCurrentState() == 6) {
                    livePlayer.setCurrentState(6);
                    VideoLogUtil.i("listener---------onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PAUSED");
                } else {
                    livePlayer.setCurrentState(5);
                    VideoLogUtil.i("listener---------onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING");
                }
                livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
            } else if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // Buffering end reverses that mapping, 5 back to 3 and 6 back to 4; the two checks
                // run in sequence, yet only one can match because 3 is not 6.
                if (livePlayer.getCurrentState() == 5) {
                    livePlayer.setCurrentState(3);
                    livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
                    VideoLogUtil.i("listener---------onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PLAYING");
                }
                if (livePlayer.getCurrentState() == 6) {
                    livePlayer.setCurrentState(4);
                    livePlayer.getController().onStateChanged(livePlayer.getCurrentState());
                    VideoLogUtil.i("listener---------onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED");
                }
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                // The field is read into a local once so the null check and the rotation call use
                // the same view; extra holds the rotation in degrees.
                VideoTextureView textureView = LiveVideoMediaPlayer.this.textureView;
                if (textureView != null) {
                    textureView.setRotation(extra);
                    VideoLogUtil.i("listener---------视频旋转角度：" + extra);
                }
            } else if (what == 801) {
                VideoLogUtil.i("listener---------视频不能seekTo，为直播视频");
            }
            return true;
        }
    };

    /*文字和事件*/
    private IMediaPlayer.OnTimedTextListener timedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

        }
    };

}
