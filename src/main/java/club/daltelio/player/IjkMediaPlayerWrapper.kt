/*
 * Adapts IjkMediaPlayer to AbstractMediaPlayer and relays its callbacks to the layout that
 * VideoPlayerManager currently marks as active. prepare builds a new player from dataSource,
 * registers this object as listener and starts asynchronous preparation, and onPrepared then
 * starts playback. Player callbacks are reposted to MediaPlayerManager.mainHandler, so the layout
 * is touched only on the main thread. Each notify helper reads currentLayout when it runs, so a
 * layout switched in the meantime receives the event.
 */
package club.daltelio.player

import android.media.AudioManager
import android.view.Surface
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.IjkTimedText

class IjkMediaPlayerWrapper : AbstractMediaPlayer(), IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnBufferingUpdateListener,
    IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener {
    private var player: IjkMediaPlayer? = null
    /**
     * The first rendered video frame is reported as onPlayStart, the same call made after
     * preparation, and other info codes pass through unchanged.
     */
    private fun handleInfo(what: Int, extra: Int) = when (what) {
        IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> VideoPlayerManager.currentLayout?.onPlayStart()
        else -> VideoPlayerManager.currentLayout?.onPlayerInfo(what, extra)
    }

    private fun notifyPrepared() {
        VideoPlayerManager.currentLayout?.onPlayStart()
    }
    private fun notifyVideoSize(videoWidth: Int?, videoHeight: Int?) {
        // Sizes are null when no player exists, and then nothing is forwarded.
        if(videoWidth != null && videoHeight != null)
        VideoPlayerManager.currentLayout?.onVideoSizeChanged(videoWidth, videoHeight)
    }
    private fun notifyCompletion() {
        VideoPlayerManager.currentLayout?.onPlayProgress()
    }
    private fun notifyError() {
        VideoPlayerManager.currentLayout?.onCompletion()
    }

    override fun setVolume(left: Float, right: Float) {
        player?.setVolume(left, right)
    }

    override fun release() {
        player?.release()
    }

    /**
     * Both getters throw if read before prepare has created a player.
     */
    override val mediaDuration: Long
        get() = (player!!.duration)

    override fun setSurface(surface: Surface) {
        player?.setSurface(surface)
    }

    override val currentPosition: Long
        get() = (player!!.currentPosition)


    override fun onBufferingUpdate(p0: IMediaPlayer?, p1: Int) {
    }

    override fun onCompletion(p0: IMediaPlayer?) {
        MediaPlayerManager.mainHandler.post { notifyCompletion() }
    }

    override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        MediaPlayerManager.mainHandler.post { notifyError() }
        // Returning true tells the player the error was handled here.
        return true
    }

    override fun onInfo(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        MediaPlayerManager.mainHandler.post { handleInfo(p1, p2) }
        return false
    }

    override fun onPrepared(p0: IMediaPlayer?) {
        player?.start()
        MediaPlayerManager.mainHandler.post { notifyPrepared() }
    }

    override fun onSeekComplete(p0: IMediaPlayer?) {
    }

    override fun onTimedText(p0: IMediaPlayer?, p1: IjkTimedText?) {
    }

    override fun onVideoSizeChanged(p0: IMediaPlayer?, p1: Int, p2: Int, p3: Int, p4: Int) {
        // Dimensions are read on the callback thread and captured as values before posting, rather
        // than read later on the main thread.
        val videoWidth = player?.videoWidth
        val videoHeight = player?.videoHeight
        MediaPlayerManager.mainHandler.post { notifyVideoSize(videoWidth, videoHeight) }
    }

    override fun prepare() {
        player = IjkMediaPlayer()

        player?.setOnPreparedListener(this)
        player?.setOnVideoSizeChangedListener(this)
        player?.setOnCompletionListener(this)
        player?.setOnErrorListener(this)
        player?.setOnInfoListener(this)
        player?.setOnBufferingUpdateListener(this)
        // Setting the mediacodec option to 1 asks ijkplayer to use hardware decoding.
        player?.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "mediacodec", 1
        )
        try {
            player?.reset()
            // A null dataSource is passed on as the text "null" rather than skipped.
            player?.setDataSource(dataSource.toString())
            player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player?.setScreenOnWhilePlaying(true)
            // Exceptions during setup are only printed, which leaves the player unprepared with no
            // callback sent.
            player?.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
