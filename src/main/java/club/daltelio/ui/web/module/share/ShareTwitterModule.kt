/*
 * Handles bridge share requests aimed at Twitter. shareFromWebView passes the page's raw JSON to
 * shareFromJson, along with a listener built from the bridge callback. The shareImages and
 * shareLink overrides supply the Twitter-specific actions. Images go through the generic
 * package-targeted ShareUtil helper, while links use a dedicated Twitter helper.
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
import club.daltelio.ui.share.TwitterShareUtils
import club.daltelio.ui.share.model.ShareContent
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * Twitter 分享相关的 WebView JSBridge 处理。
 */
class ShareTwitterModule(webView: BaseWebView) : ShareCommonModule<String>(webView) {

    /**
     * Twitter 图片分享。
     *
     * @param activity  最终用来打开 Twitter 的 Activity
     * @param shareContent 分享中用到的数据
     * @param bitmapList    分享中用到的图片数据
     * @param shareListener 分享后回调
     */
    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>,
                             shareListener: BaseShareListenerImpl) {
        // The target app is found by packageName, and notInstalledMessage is passed for when that
        // package is not on the device.
        ShareUtil.shareImagesToApp(
            activity,
            packageName,
            notInstalledMessage,
            shareContent,
            shareListener)
    }

    /**
     * Twitter 链接分享
     *
     * @param activity  当前 Activity
     */
    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        // Unlike images, links skip the package-targeted helper and go through TwitterShareUtils.
        TwitterShareUtils.shareToTwitter(activity, shareContent, shareListener)
    }

    /**
     * WebView JSBridge 中的 Twitter 调用入口
     *
     * @param baseView  WebView 所在的页面（Activity）。
     * @param message   携带的原来的 Json 数据
     * @param function  和 Web Page 进行数据沟通的 Callback，需要在分享结束后进行回调操作。
     */
    fun shareFromWebView(baseView: IBaseView, message: String?, function: CallBackFunction?) {
        // baseView must be an Activity; any other IBaseView makes this cast throw
        // ClassCastException.
        shareFromJson(baseView as Activity, message, createListener(function, this))
    }

    /**
     * The value is fixed and is used by shareImages to pick the target app.
     */
    val packageName: String
        get() = "com.twitter.android"

    /**
     * Twitter 没有安装提示
     *
     * @return  Twitter 没有安装提示，不能为 NULL.
     */
    val notInstalledMessage: String
        get() = FFApplication.instance.getString(R.string.twitter_not_install)

}
