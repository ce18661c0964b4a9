/*
 * Owns the single shared media player and the surface it draws to, and runs prepare and release on
 * a dedicated HandlerThread. A TextureView reports its SurfaceTexture through the listener
 * methods. The first texture queues a release and then a prepare, after which a Surface is wrapped
 * around the texture and attached to the player. release clears the texture and source and queues
 * a release. mainHandler is the main-thread handler the player wrappers use to deliver callbacks.
 */
package club.daltelio.player

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.TextureView

internal object MediaPlayerManager : TextureView.SurfaceTextureListener {
    /**
     * Setting true sets both channels to 0f, and false restores 1f.
     */
    var muted = true
        set(value) {
            field = value
            val volume = if (value) 0f else 1f
            mediaPlayer.setVolume(volume, volume)
        }

    var dataSource: String?
        get() = mediaPlayer.dataSource
        set(value) {
            mediaPlayer.dataSource = value
        }
    private val threadName = "MEDIA_THREAD"
    val mainHandler = Handler(Looper.getMainLooper())
    var textureView: VideoResizeTextureView? = null
    var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
    val mediaPlayer:AbstractMediaPlayer = SystemMediaPlayerWrapper()
    private val mediaThread = HandlerThread(threadName).apply {

        start()
    }
    /**
     * Messages are handled on mediaThread's looper, so prepare and release never run on the main
     * thread.
     */
    private val mediaHandler = MediaHandler(mediaThread.looper)

    val prepareMessage = 0x0
    val releaseMessage = 0x2
    class MediaHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                prepareMessage -> {
                    mediaPlayer.prepare()
                    try {
                        if (surfaceTexture != null) {
                            // The previous Surface is released before a new one is wrapped around
                            // the current texture.
                            surface?.release()
                            surface = Surface(surfaceTexture)
                            mediaPlayer.setSurface(surface!!)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }
                releaseMessage -> {
                    mediaPlayer.release()
                }
            }
        }
    }
    val remainingTime: Long
        get() {
            val duration: Long
            val position: Long
            // A duration given through setDuration takes priority over the player's own, so a
            // duration of 12000 and a position of 4500 give 7500 ms left.
            if (mediaPlayer.duration > 0) {
                duration = mediaPlayer.duration
                position = mediaPlayer.currentPosition
            } else {
                duration = mediaPlayer.mediaDuration
                position = mediaPlayer.currentPosition
            }
            return duration - position
        }
    val currentPosition: Long
        get() = mediaPlayer.currentPosition

    fun bindTextureView(textureView: VideoResizeTextureView) {
        this.textureView = textureView
    }

    fun setDuration(l: Long) {
        // Converts seconds to milliseconds, so 12 becomes 12000.
        mediaPlayer.duration = l * 1000
    }

    fun release() {
        surfaceTexture=null
        dataSource=null
        requestRelease()
    }

    private fun requestPrepare() {
        // Pending messages are cleared and a release is queued first, so the media thread always
        // tears down the old player before preparing the next.
        requestRelease()
        mediaHandler.sendMessage(Message().apply {
            what = prepareMessage
        })
    }

    private fun requestRelease() {
        mediaHandler.removeCallbacksAndMessages(null)
        mediaHandler.sendMessage(Message().apply {
            what = releaseMessage
        })
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, w: Int, h: Int) {
        if (surfaceTexture == null) {
            surfaceTexture = surface
            requestPrepare()
        } else {
            // On later callbacks the saved texture is put back into the view, so the view shows
            // the player's existing texture instead of the new one.
            if (textureView?.surfaceTexture != surfaceTexture) {
                textureView?.surfaceTexture = surfaceTexture!!
            }
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false while a texture is held keeps the TextureView from releasing it, so it
        // can be reattached later; after release() it returns true and the view frees it.
        return surfaceTexture == null
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, p1: Int, p2: Int) {
        // The texture keeps its buffer; the view rescales it.
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // Called for every new frame; nothing to do.
    }
}
