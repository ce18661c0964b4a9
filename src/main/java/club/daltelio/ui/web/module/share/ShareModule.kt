/*
 * Base for the share modules. It reports outcomes to the page's bridge callback as JSON from
 * buildJsonObject: code 0 from sendCancel, 2 from sendFailure, and 1 with a message from
 * sendResult. It extends CheckPermissionModule, whose checkPermission ShareCommonModule calls
 * before image shares.
 */
package club.daltelio.ui.web.module.share

import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.web.module.CheckPermissionModule

import com.github.lzyzsd.jsbridge.CallBackFunction

abstract class ShareModule<T>(private val webView: BaseWebView?) : CheckPermissionModule<T>() {
    fun sendCancel(callback: CallBackFunction?) {
        // None of the three helpers sends anything when callback is null.
        callback?.onCallBack(buildJsonObject(0, "").toString())
    }

    fun sendFailure(callback: CallBackFunction?) {
        callback?.onCallBack(buildJsonObject(2, "").toString())
    }

    fun sendResult(message: String?, callback: CallBackFunction?) {
        callback?.onCallBack(buildJsonObject(1, message).toString())
    }
}
