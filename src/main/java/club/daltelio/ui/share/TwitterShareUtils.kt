/*
 * Shares to Twitter by opening its tweet web-intent URL as an ACTION_VIEW intent. The listener
 * hears onShareDismiss first, then onSaveImage once the activity has started, or onShareFailed
 * with code -2 if a MalformedURLException is thrown.
 */
package club.daltelio.ui.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri

import club.daltelio.baselibrary.utils.encode2
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.share.view.ShareListener

import com.blankj.utilcode.util.LogUtils

import java.net.MalformedURLException

object TwitterShareUtils {

    @Synchronized
    @SuppressLint("CheckResult")
    fun shareToTwitter(activity: Activity, shareContent: ShareContent, shareListener: ShareListener?) {
        shareListener?.onShareDismiss()
        try {
            // content becomes the text parameter and content_url the url parameter, each run
            // through encode2 before it is put in.
            val url = String.format(
                    "https://twitter.com/intent/tweet?text=%s&url=%s",
                    encode2(shareContent.content), encode2(shareContent.content_url))
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
            shareListener?.onSaveImage()
        } catch (e: MalformedURLException) {
            shareListener?.onShareFailed(-2, ShareUtil.getShareFailedMessage());
            LogUtils.eTag("share twitter", "error creating tweet intent", e)
        }
    }
}
