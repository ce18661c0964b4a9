/*
 * Passes JavaScript long-audio commands to the shared WebLongAudioPlayer and ties cleanup to the
 * host's lifecycle. Every call is answered with "{}" before any checks, so JavaScript is never
 * told whether a command succeeded. When the owner reaches ON_DESTROY, this observer unregisters
 * and the player entry keyed by that owner's hashCode is destroyed.
 */
package club.daltelio.ui.web.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.yy.android.library.kit.util.JSON

// 创建android长音频
class PlayLongAudioModule : BaseModule<String>, LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Removing the observer before destroying stops this module from receiving further
            // events from an owner that is gone.
            source.lifecycle.removeObserver(this)
            WebLongAudioPlayer.destroy(source.hashCode())
        }
    }

    private fun registerLifecycleObserver(context: Context, module: PlayLongAudioModule) {
        (context as LifecycleOwner).lifecycle.addObserver(module)
    }

    override fun handleJsCall(
        func: String,
        baseView: IBaseView,
        data: String?,
        func2: CallBackFunction?
    ) {
        func2?.onCallBack("{}")
        when (func) {
            "playLongAudio" -> {
                // Empty data, unparsable data, or a missing src are ignored without any further
                // reply.
                if (TextUtils.isEmpty(data)) return
                val params = JSON.parseObject(data, AudioApiParams::class.java)
                if (params == null || TextUtils.isEmpty(params.src)) return
                if (params.preload) {
                    WebLongAudioPlayer.downloadAudioFile(params.src!!)
                } else {
                    val context = baseView.getContext()
                    if (context is LifecycleOwner) {
                        // Adding a lifecycle observer must happen on the main thread, so
                        // registration is posted there. Playback starts right away, possibly
                        // before registration.
                        ThreadUtils.runOnMainThread {
                            registerLifecycleObserver(context, this)
                        }
                    }
                    WebLongAudioPlayer.play(context, params.src!!, params.loop)
                }
            }
            "pauseLongAudio" -> WebLongAudioPlayer.pause()
            "resumeLongAudio" -> WebLongAudioPlayer.resume()
            "stopLongAudio" -> WebLongAudioPlayer.stop()
        }
    }
}
