/*
 * Snapchat variant of ShareCommonModule, the only one built without a CallbackManager. Links go to
 * SnapChatShareUtils.shareToSnapchat. Image shares go to ShareUtil.shareImagesToApp with this
 * class's package name and not-installed text, using shareContent rather than the downloaded
 * bitmapList.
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
import club.daltelio.ui.share.SnapChatShareUtils
import club.daltelio.ui.share.model.ShareContent

import com.github.lzyzsd.jsbridge.CallBackFunction

class ShareSnapChatModule(webView: BaseWebView) : ShareCommonModule<String>(webView) {

    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        SnapChatShareUtils
                .shareToSnapchat(activity, shareContent, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {
        ShareUtil
                .shareImagesToApp(activity, getPackageName(), getNotInstalledMessage(), shareContent, shareListener)
    }

    /**
     * baseView must be an Activity, or the cast throws ClassCastException before parsing.
     */
    fun handleShare(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        shareFromJson(baseView as Activity, data, createListener(callback, this))
    }

    /**
     * The text is read from string resources on each call and passed to shareImagesToApp with the
     * package name.
     */
    fun getNotInstalledMessage(): String {
        return FFApplication.instance.getString(R.string.snapchat_not_install)
    }

    /**
     * This fixed package name is passed to shareImagesToApp as the target app.
     */
    fun getPackageName(): String {
        return "com.dorberel.android"
    }
}
