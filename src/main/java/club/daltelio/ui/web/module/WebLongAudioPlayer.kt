/*
 * Plays one long audio track at a time from a URL, on a dedicated background thread, and keeps a
 * disk copy so later plays of the same URL read the file. The public calls post work to that
 * thread's handler, so every MediaPlayer call runs in order on one thread, and pause, resume or
 * stop are silently dropped while no handler exists. play counts a pending task under the object
 * lock before posting it. releaseAudio checks that count under the same lock, so a queued destroy
 * cannot tear down the thread that a newer play was just posted to.
 */
package club.daltelio.ui.web.module

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.yy.android.library.kit.util.FileHelper
import com.yy.android.library.kit.util.MD5Utils
import com.yy.android.library.kit.util.applifecycle.AppContext
import com.yy.android.library.kit.util.callback.ValueCallback
import com.yy.android.library.kit.util.download.DownloadCallback
import com.yy.android.library.kit.util.download.SimpleDownloadHelper
import java.io.File

object WebLongAudioPlayer {

    fun pause() {
        // The call does nothing while the handler is null, which is before the first play and
        // after a release.
        handler?.post {
            pauseAudio()
        }
    }

    fun resume() {
        handler?.post {
            resumeAudio()
        }
    }

    private fun resumeAudio() {
        mediaPlayer?.let {
            runCatching {
                // Only a pause that succeeded sets this flag, and playAudio clears it, so resuming
                // a stopped or freshly started track does nothing.
                if (paused) {
                    if (AppUtils.isAppDebug()) {
                        Log.i("LongAudio", "resume")
                    }
                    it.start()
                    paused = false
                }
            }
        }
    }

    private fun pauseAudio() {
        mediaPlayer?.let {
            runCatching {
                if (AppUtils.isAppDebug()) {
                    Log.i("LongAudio", "pause")
                }
                it.pause()
                // This is set only if pause did not throw, because runCatching skips the rest of
                // the block on an exception.
                paused = true
            }
        }
    }

    fun destroy(hashCode: Int) {
        // This is checked again on the handler thread, because a play from another context may
        // change contextHash before the posted task runs.
        if (hashCode == contextHash) {
            handler?.post {
                releaseAudio(hashCode)
            }
        }
    }

    /**
     * Runs on the handler thread. Unless a play is still queued, it drops queued tasks and ends the
     * thread; the next play builds a new thread and player.
     */
    private fun releaseAudio(hashCode: Int) {
        synchronized(this) {
            // A pending play means that a task posted after this destroy is still queued, and
            // clearing the queue would discard it. A different hash means that a newer play from
            // another context now owns the player.
            if (pendingPlays > 0 || hashCode != contextHash) return
            try {
                if (AppUtils.isAppDebug()) {
                    Log.w("LongAudio", "destroy, contextHash = $hashCode")
                }
                mediaPlayer?.let {
                    runCatching {
                        it.stop()
                        it.release()
                    }
                }
                mediaPlayer = null
                // This clears every queued task, including any posted pause, resume or stop.
                handler?.removeCallbacksAndMessages(null)
                handler = null
                handlerThread?.quitSafely()
                handlerThread = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stop() {
        handler?.post {
            stopAudio()
        }
    }

    private fun stopAudio() {
        mediaPlayer?.let {
            runCatching {
                if (AppUtils.isAppDebug()) {
                    Log.i("LongAudio", "stop")
                }
                it.stop()
            }
        }
    }

    /**
     * The lock is shared with releaseAudio, so incrementing the count and posting the task happen
     * together as seen by a release check.
     */
    fun play(context: Context, src: String, loop: Int) {
        synchronized(this) {
            pendingPlays++
            ensureHandlerThread()
            // post returns false if the looper is quitting, and the null check covers a missing
            // handler. In either case the play never runs, so the count is undone.
            if (handler?.post { playAudio(context, src, loop) } != true) {
                pendingPlays--
            }
        }
    }


    private fun playAudio(context: Context, src: String, loop: Int) {
        // The count drops as soon as the play starts, so a destroy posted after this play may go
        // ahead.
        synchronized(this) { pendingPlays-- }
        try {
            paused = false
            // Only destroy calls carrying this context's hash will release the player from now on.
            contextHash = context.hashCode()
            if (AppUtils.isAppDebug()) {
                Log.i("LongAudio", "prepare to play $src, contextHash = $contextHash")
            }
            val mediaPlayer = getMediaPlayer()
            mediaPlayer.stop()
            // reset returns the player to the idle state, which setDataSource requires.
            mediaPlayer.reset()
            val cacheFile: File = getCacheFile(src)
            // A zero-length file counts as not cached, so a failed or empty download is streamed
            // again.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                if (AppUtils.isAppDebug()) {
                    Log.i("LongAudio", "$src already cached")
                }
                mediaPlayer.setDataSource(context, Uri.fromFile(cacheFile))
            } else {
                if (AppUtils.isAppDebug()) {
                    Log.w("LongAudio", "$src no cache, use http")
                }
                mediaPlayer.setDataSource(src)
                // The track streams from the network now while a copy downloads, so the next play
                // of this URL uses the file.
                downloadAudioFile(src)
            }
            // a loop value of -1 means repeat forever
            mediaPlayer.isLooping = loop == -1
            // prepare blocks until the player is ready, which is why this runs on the handler
            // thread rather than the caller's.
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getMediaPlayer(): MediaPlayer {
        if (null == mediaPlayer) {
            mediaPlayer = MediaPlayer()
        }
        return mediaPlayer!!
    }

    private fun getCacheFile(audioUrl: String): File {
        var audioName: String = FileHelper.getFileName(audioUrl)
        // The MD5 of the URL is the fallback name when the URL yields no file name.
        if (TextUtils.isEmpty(audioName)) {
            audioName = MD5Utils.md5(audioUrl)
        }

        val cacheDir = File(FileHelper.getCacheDirPath(AppContext.getContext()) + "ixrera_web_audio_long/")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        return File(cacheDir, audioName)
    }

    private fun ensureHandlerThread() {
        // The thread is recreated when it was never made or when it has exited after quitSafely.
        if (null == handlerThread || !handlerThread!!.isAlive) {
            handlerThread = HandlerThread("WebLongAudioPlayer")
            handlerThread?.start()
            handlerThread?.looper?.let {
                runCatching {
                    handler = Handler(it)
                }
            }
        }
    }

    fun downloadAudioFile(url: String, callback: ValueCallback<File?>? = null) {
        // Only one download runs at a time. A call made while one is running is ignored, and its
        // callback is never invoked.
        if (!downloading) {
            downloading = true
            val cacheFile = getCacheFile(url)
            val helper = SimpleDownloadHelper.newRequest(url)
            helper.setDirectory(cacheFile.parentFile)
            helper.setFileName(cacheFile.name)
            helper.setCallback(object : DownloadCallback {
                override fun onDownloadProgress(progress: Int) {}
                override fun onDownloadComplete(
                    success: Boolean,
                    outputFile: File?,
                    totalSize: Long,
                    errMsg: String?
                ) {
                    // The flag clears on both success and failure, and the callback may receive a
                    // null file.
                    downloading = false
                    callback?.onResult(outputFile)
                }
            })
            helper.start()
        }
    }

    private var mediaPlayer: MediaPlayer? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    private var paused = false
    private var contextHash = 0
    private var downloading = false
    /**
     * This counts play tasks that have been posted but have not yet started, and it is read and
     * written only under the object lock.
     */
    private var pendingPlays = 0
}
