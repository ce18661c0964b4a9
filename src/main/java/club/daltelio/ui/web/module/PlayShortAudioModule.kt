/*
 * Plays short clips for JavaScript through one lazily created PlaySoundHelper per module.
 * handleJsCall replies "{}" at once and runs the command on an IO scheduler thread. playAudio
 * checks a cache file. A cached and loaded clip plays at once, a cached but unloaded one is
 * loaded, and a missing one is downloaded and then loaded. currentParams holds the clip waiting to
 * play, and the helper's load-complete listener plays it once the matching src finishes loading.
 * The helper is released when the hosting lifecycle is destroyed.
 */
package club.daltelio.ui.web.module

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import androidx.core.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.yy.android.library.kit.util.FileHelper
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.MD5Utils
import com.yy.android.library.kit.util.PlaySoundHelper
import com.yy.android.library.kit.util.applifecycle.AppContext
import com.yy.android.library.kit.util.callback.ValueCallback
import com.yy.android.library.kit.util.download.DownloadCallback
import com.yy.android.library.kit.util.download.SimpleDownloadHelper
import io.reactivex.schedulers.Schedulers
import java.io.File

// 创建短音频
class PlayShortAudioModule : BaseModule<String>, LifecycleEventObserver {

    /**
     * This is the pending clip. playAudio sets it and it is cleared after playing, on a failed
     * download, and at the start of every command.
     */
    private var currentParams: AudioApiParams? = null
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            // Dropping the helper means the next playShortAudio creates a new one and registers
            // the observer again.
            soundHelper?.apply {
                release()
            }
            soundHelper = null
        }
    }

    private fun registerLifecycleObserver(context: Context, module: PlayShortAudioModule) {
        (context as LifecycleOwner).lifecycle.addObserver(module)
    }

    override fun handleJsCall(
        func: String,
        baseView: IBaseView,
        data: String?,
        func2: CallBackFunction?
    ) {
        func2?.onCallBack("{}")
        // The JavaScript side already has its "{}" reply, so results and failures here are never
        // reported back.
        Schedulers.io().scheduleDirect {
            runAudioCommand(data, this, func, baseView)
        }
    }

    private fun runAudioCommand(
        data: String?,
        module: PlayShortAudioModule,
        func: String,
        baseView: IBaseView
    ) {
        val params = JSON.parseObject(data, AudioApiParams::class.java)
        if (params != null && !TextUtils.isEmpty(params.src)) {
            // Clearing here means a clip from an earlier call that is still loading will not start
            // when its load completes.
            module.currentParams = null
            if (TextUtils.equals(func, "playShortAudio")) {
                val context = baseView.getContext()
                // The helper is created first because playAudio does nothing while soundHelper is
                // null.
                module.getSoundHelper(context)
                runCatching { module.playAudio(params) }
            } else if (TextUtils.equals(func, "stopShortAudio")) {
                val helper = module.soundHelper
                if (helper != null) {
                    runCatching {
                        helper.stop(params.src)
                    }
                }
            }
        }
    }

    /**
     * Commands run on separate IO threads, and this lock keeps their updates to currentParams and
     * the helper from interleaving.
     */
    @Synchronized
    private fun playAudio(params: AudioApiParams) {
        soundHelper?.apply {
            runCatching {
                // This return exits playAudio itself, not only the runCatching block.
                if (TextUtils.isEmpty(params.src)) return
                if (params.preload) {
                    // Preload returns before currentParams is set, so its later load completion
                    // does not start playback.
                    preloadAudio(params)
                    return
                }
                currentParams = params
                val file = getCacheFile(params.src!!)
                // Trace: the first play of a URL downloads the file, then loads it, and the
                // listener plays it. A second play finds the file already loaded and plays
                // immediately.
                if (file.exists()) {
                    if (isLoaded(params.src)) {
                        play(
                            params.src,
                            params.loop
                        )
                        currentParams = null
                    } else {
                        load(
                            params.src,
                            file
                        )
                    }
                } else {
                    downloadAudioFile(
                        params.src!!
                    ) { file -> onAudioDownloaded(this, params, this@PlayShortAudioModule, file) }
                }
            }
        }
    }

    private fun onAudioDownloaded(
        helper: PlaySoundHelper,
        params: AudioApiParams,
        module: PlayShortAudioModule,
        file: File?
    ) {
        // A missing file clears the pending clip so that no later load completion plays it.
        if (file != null && file.exists()) {
            helper.load(params.src, file)
        } else {
            module.currentParams = null
        }
    }

    private fun preloadAudio(params: AudioApiParams) {
        val src = params.src
        val file = getCacheFile(src ?: "")
        // A cached, non-empty file skips the download.
        if (file.exists() && file.length() != 0L) return
        // After a preload download the clip is only loaded, never played.
        downloadAudioFile(src ?: "") { file -> playDownloadedAudio(this, params, file) }
    }

    private var soundHelper: PlaySoundHelper? = null

    private fun getCacheFile(audioUrl: String): File {
        // The file name comes from the URL, with the URL's MD5 used when that name is empty. Files
        // are kept in a directory under the app cache that is created on demand.
        var name = FileHelper.getFileName(audioUrl)
        if (TextUtils.isEmpty(name)) {
            name = MD5Utils.md5(audioUrl)
        }
        val cacheDir =
            File(FileHelper.getCacheDirPath(AppContext.getContext()) + "ixrera_web_audio/")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return File(cacheDir, name)
    }

    private fun onSoundStopped(
        module: PlayShortAudioModule,
        pair: Pair<*, *>
    ) {
        val params = module.currentParams
        if (params != null && !TextUtils.isEmpty(params.src)) {
            // This runs for every completed load, but it plays only when the loaded src equals the
            // pending src. For example, preloading A while B is pending does not play A.
            if (TextUtils.equals(params.src, pair.first as CharSequence?)) {
                module.soundHelper?.play(
                    params.src,
                    params.loop
                )
                module.currentParams = null
            }
        }
    }

    private fun downloadAudioFile(audioUrl: String, callback: ValueCallback<File>?) {
        val cacheFile = getCacheFile(audioUrl)
        val builder = SimpleDownloadHelper.newRequest(audioUrl)
        builder.setDirectory(cacheFile.parentFile)
        builder.setFileName(cacheFile.name)
        builder.setCallback(object : DownloadCallback {
            // The callback gets the file regardless of the success flag, so callers check that it
            // exists themselves. Progress updates are ignored.
            override fun onDownloadComplete(b: Boolean, file: File?, downloaded: Long, error: String?) {
                callback?.onResult(file)
            }

            override fun onDownloadProgress(i: Int) {}
        })
        builder.start()
    }

    private fun playDownloadedAudio(
        module: PlayShortAudioModule,
        params: AudioApiParams,
        file: File?
    ) {
        if (file == null || !file.exists()) return
        module.soundHelper?.load(params.src, file)
    }

    private fun getSoundHelper(context: Context): PlaySoundHelper {
        if (soundHelper == null) {
            soundHelper = PlaySoundHelper(context, AudioManager.STREAM_MUSIC)
            if (context is LifecycleOwner) {
                // Adding a lifecycle observer must happen on the main thread, while this method
                // runs on an IO thread.
                ThreadUtils.runOnMainThread {
                    registerLifecycleObserver(context, this)
                }
            }
            // onSoundStopped is registered as the load-complete listener, and this happens once
            // per helper.
            soundHelper!!.setOnLoadCompleteListener { newPair -> onSoundStopped(this, newPair) }
        }
        return soundHelper!!
    }
}
