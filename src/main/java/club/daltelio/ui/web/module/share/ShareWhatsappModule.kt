/*
 * Handles bridge share requests aimed at WhatsApp. shareFromWebView passes the page's raw JSON to
 * shareFromJson, along with a listener built from the bridge callback, and the two overrides
 * supply the share actions. Both images and links go through the generic ShareUtil helpers, which
 * are keyed by packageName and given notInstalledMessage.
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
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * Whatsapp 分享相关的 WebView JSBridge 处理。
 */
class ShareWhatsappModule(webView: BaseWebView) : ShareCommonModule<String>(webView) {

    /**
     * Whatsapp 图片分享。
     *
     * @param activity  当前 WebView 所在的 Activity.
     * @param shareContent 分享过程中需要的数据。
     * @param bitmapList    分享使用的 bitmap 数据
     * @param shareListener 分享完成后的回调结果。
     */
    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>,
                             shareListener: BaseShareListenerImpl) {
        ShareUtil.shareImagesToApp(
            activity,
            packageName,
            notInstalledMessage,
            shareContent,
            shareListener)
    }

    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        // Links take the same packageName and notInstalledMessage as images, unlike the Twitter
        // module.
        ShareUtil.shareLinkToApp(
            activity,
            packageName,
            notInstalledMessage,
            shareContent,
            shareListener)
    }

    /**
     * Whatsapp 在 WebView 中的分享调用入口。
     *
     * @param baseView  当前页面（Activity）
     * @param message   从 JSBridge 接收的原始数据
     * @param function  分享完成后的 WebView 回调数据。
     */
    fun shareFromWebView(baseView: IBaseView, message: String?, function: CallBackFunction?) {
        // The cast requires baseView to be an Activity and throws ClassCastException otherwise.
        shareFromJson(baseView as Activity, message, createListener(function, this))
    }

    /**
     * The message is read from resources on every access through FFApplication.instance, so that
     * instance must exist whenever a share runs.
     */
    val notInstalledMessage: String
        get() = FFApplication.instance.getString(R.string.whatsapp_not_install)

    val packageName: String
        get() = "com.whatsapp"
}
