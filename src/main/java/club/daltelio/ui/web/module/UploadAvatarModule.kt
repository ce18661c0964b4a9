/*
 * Opens the avatar upload dialog and reports its outcome through the bridge callback. execute
 * keeps the callback in a field and registers this module as the dialog's IUploadCallback.
 * onComplete then answers code 0 and onCancel answers code 1, both posted to the main thread. Each
 * new execute call replaces the stored callback.
 */
package club.daltelio.ui.web.module

import androidx.fragment.app.FragmentActivity
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.sns.avatar.UploadAvatarDialogFragment
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

class UploadAvatarModule : BaseModule<String>, IUploadCallback {
    private var callback: CallBackFunction? = null

    override fun onCancel() {
        ThreadUtils.runOnMainThread {
            callback?.onCallBack(buildJsonObject(1, "").toString())
        }
    }

    override fun onComplete() {
        ThreadUtils.runOnMainThread {
            callback?.onCallBack(buildJsonObject(0, "").toString())
        }
    }

    override fun execute(baseView: IBaseView, payload: String?, callback: CallBackFunction?) {
        this.callback = callback

        // max_width , compress
        var compress = 90
        var maxWidth = 1080

        // A missing or malformed payload keeps the defaults, a maximum width of 1080 and a
        // compress value of 90.
        try {
            val parser = JsonParser()
            val json = parser.parse(payload).asJsonObject

            if (json.has("max_width")) {
                maxWidth = json["max_width"].asInt
            }

            if (json.has("compress")) {
                compress = json["compress"].asInt
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        UploadAvatarDialogFragment.newInstance(maxWidth, compress).also {
            it.setUploadCallback(this)

            if (baseView.context is FragmentActivity) {
                it.show((baseView.context as FragmentActivity).supportFragmentManager, UploadAvatarDialogFragment.getTag())
            } else {
                // Without a FragmentActivity the dialog is never shown, and the request is
                // answered as cancelled.
                onCancel()
            }
        }
    }
}
