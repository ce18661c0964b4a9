/*
 * Facebook variant of the common share flow. Links go through ShareUtil.shareFacebookLink, and
 * downloaded bitmaps go through ShareUtil.shareFacebookImages. Both calls receive the
 * CallbackManager given at construction. handleShare is the bridge entry point and builds its
 * listener with createListener.
 */
package club.daltelio.ui.web.module.share

import android.app.Activity
import android.graphics.Bitmap

import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.ShareUtil
import club.daltelio.ui.share.model.ShareContent

import com.facebook.CallbackManager
import com.github.lzyzsd.jsbridge.CallBackFunction

class ShareFacebookModule(private val callbackManager: CallbackManager, webView: BaseWebView) : ShareCommonModule<String>(webView) {
    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        ShareUtil.shareFacebookLink(activity, shareContent, callbackManager, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {
        ShareUtil
                .shareFacebookImages(activity, bitmapList, callbackManager, shareListener)
    }

    fun handleShare(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        // baseView must be an Activity. Any other IBaseView makes the cast throw
        // ClassCastException before the JSON is parsed.
        shareFromJson(baseView as Activity, data, createListener(callback, this))
    }
}
