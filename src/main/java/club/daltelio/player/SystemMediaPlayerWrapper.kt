/*
 * Wraps Android's MediaPlayer behind AbstractMediaPlayer and registers itself as every listener on
 * it. prepare() builds a fresh player, sends http(s) sources through the application's proxy URL
 * and starts asynchronous preparation; onPrepared then starts playback. Each player callback posts
 * to MediaPlayerManager.mainHandler, so the current layout from VideoPlayerManager is notified on
 * the main thread. Most getters and setters catch exceptions and fall back to 0 or do nothing when
 * no player exists.
 */
package club.daltelio.player

import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface

import club.daltelio.FFApplication

/**
 * 系统播放器封装类
 */
class SystemMediaPlayerWrapper: AbstractMediaPlayer(),
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Null until prepare() runs; every access goes through ?. so calls made before that do nothing
     * or return 0.
     */
    private var mediaPlayer:MediaPlayer? = null

    override fun prepare() {
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.setOnPreparedListener(this)
            mediaPlayer?.setOnCompletionListener(this)
            mediaPlayer?.setOnBufferingUpdateListener(this)
            mediaPlayer?.setOnSeekCompleteListener(this)
            mediaPlayer?.setOnErrorListener(this)
            mediaPlayer?.setOnInfoListener(this)
            mediaPlayer?.setOnVideoSizeChangedListener(this)
            // With a null dataSource the player is created and wired up but never prepared, so
            // onPrepared never fires.
            dataSource?.let {
                // 网络地址通过代理播放
                if (it.startsWith("https") || it.startsWith("http")) {
                    // FFApplication.instance must be set, otherwise !! throws and the catch below
                    // only prints the stack trace.
                    val proxy = FFApplication.getProxy(FFApplication.instance!!)
                    mediaPlayer?.setDataSource(proxy.getProxyUrl(it))
                    mediaPlayer?.prepareAsync()
                } else {
                    mediaPlayer?.setDataSource(it)
                    mediaPlayer?.prepareAsync()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyPrepared() {
        val layout = VideoPlayerManager.currentLayout
        layout?.onPlayStart()
    }

    private fun notifyBufferingUpdate(percent : Int) {
        val layout = VideoPlayerManager.currentLayout
        layout?.onBufferingUpdate(percent)
    }

    private fun notifyCompletion() {
        val layout = VideoPlayerManager.currentLayout
        layout?.onPlayProgress()
    }

    private fun notifyError() {
        val layout = VideoPlayerManager.currentLayout
        layout?.onCompletion()
    }

    private fun notifyInfo(what : Int,extra : Int) {
        // First-frame rendering info is dropped here, so the layout only receives the other info
        // codes.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {// 第一帧视频数据
            return
        }
        val layout = VideoPlayerManager.currentLayout
        layout?.onPlayerInfo(what,extra)
    }

    private fun notifyVideoSize(width : Int?,height : Int?) {
        // The layout is notified only when both dimensions are non-null, which happens only if
        // mediaPlayer existed when the size callback ran.
        width?.let { w->
            height?.let { h->
                var layout = VideoPlayerManager.currentLayout
                layout?.onVideoSizeChanged(w,h)
            }
        }
    }

    override fun setSurface(surface: Surface) {
        try {
            mediaPlayer?.setSurface(surface)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override val currentPosition: Long get() {
        try {
            // MediaPlayer reports milliseconds as an Int, which is widened to Long here.
            return mediaPlayer?.currentPosition?.toLong() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    override val mediaDuration: Long get() {
        try {
            return mediaPlayer?.duration?.toLong() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    override fun release() {
        mediaPlayer?.release()
    }

    override fun setVolume(leftVolume: Float,rightVolume: Float) {
        try {
            mediaPlayer?.setVolume(leftVolume, rightVolume)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Playback starts as soon as preparation finishes, with no separate start call.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        try {
          mediaPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 主线程中通知播放开始
        MediaPlayerManager.mainHandler.post {
            notifyPrepared()
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        MediaPlayerManager.mainHandler.post {
            notifyBufferingUpdate(percent)
        }
    }

    override fun onSeekComplete(mp: MediaPlayer?) {

    }

    override fun onCompletion(mp: MediaPlayer?) {
        try {
            // 循环播放
            if (mp != null && !mp.isPlaying) {
                mp?.start()
            }
            mp?.seekTo(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        MediaPlayerManager.mainHandler.post {
            notifyCompletion()
        }
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        // 更新视频大小
        var w = mediaPlayer?.videoWidth
        var h = mediaPlayer?.videoHeight
        MediaPlayerManager.mainHandler.post {
            notifyVideoSize(w,h)
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // 错误通知
        MediaPlayerManager.mainHandler.post {
            notifyError()
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // 缓冲或者开始显示画面
        MediaPlayerManager.mainHandler.post {
            notifyInfo(what,extra)
        }
        return false
    }

}
