/*
 * Messenger variant of ShareCommonModule. Links go to ShareUtil.shareMessenger with the
 * CallbackManager. Image shares go to ShareUtil.shareImagesToApp with the fixed package from
 * getPackageName and the text from getNotInstalledMessage, built from shareContent rather than
 * from the downloaded bitmapList.
 */
package club.daltelio.ui.web.module.share

import android.app.Activity
import android.graphics.Bitmap

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.ShareUtil
import club.daltelio.ui.share.model.ShareContent

import com.facebook.CallbackManager
import com.github.lzyzsd.jsbridge.CallBackFunction

class ShareMessengerModule(private val callbackManager: CallbackManager, webView: BaseWebView) : ShareCommonModule<String>(webView) {
    /**
     * The text is read from string resources on every call, so it follows the app's current
     * configuration.
     */
    fun getNotInstalledMessage(): String {
        return FFApplication.instance.getString(R.string.messenger_not_install)
    }

    /**
     * This fixed package name is passed to shareImagesToApp as the target app.
     */
    fun getPackageName(): String {
        return "com.facebook.orca"
    }


    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        ShareUtil
                .shareMessenger(activity, shareContent, callbackManager, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {
        ShareUtil
                .shareImagesToApp(activity, getPackageName(), getNotInstalledMessage(), shareContent, shareListener)
    }

    fun handleShare(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        // This is the same Activity cast as in the other share modules: a non-Activity view throws
        // ClassCastException.
        shareFromJson(baseView as Activity, data, createListener(callback, this))
    }
}
