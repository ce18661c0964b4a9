/*
 * Turns a JSON share request from the page into a platform share, leaving the platform step to
 * subclasses through shareLink and shareImages. shareFromJson parses a ShareContent and checks it.
 * Type 0 goes straight to dispatchShare; types 1 and 2 first need at least one image URL and a
 * granted permission. dispatchShare then either shares the link or downloads the images off the
 * main thread and passes the bitmaps to shareImages.
 */
package club.daltelio.ui.web.module.share

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.web.module.CheckPermissionModule
import club.daltelio.utils.ImageDownloadUtils

abstract class ShareCommonModule<T>(webView: BaseWebView?) : ShareModule<T>(webView) {

    private fun shareContent(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        dispatchShare(activity, shareContent, shareListener)
    }

    private fun dispatchShare(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        when (shareContent.type) {
            // The download runs on a background thread, and shareImages is called from the
            // downloader's onFinish.
            2, 1 -> ThreadUtils.runOnBackgroundThread {
                ImageDownloadUtils.getInstance().downloadShareImages(activity, shareContent, object : ImageDownloadUtils.DownLoadImagesFinishInterface {
                    override fun onFinish(bitmapList: List<Bitmap>) {
                        shareImages(activity, shareContent, bitmapList, shareListener)
                    }

                    override fun onProgress(current: Int, total: Int) {
                    }
                })
            }
            0 -> shareLink(activity, shareContent, shareListener)
        }
    }

    fun shareFromJson(activity: Activity, data: String?, shareListener: BaseShareListenerImpl) {
        // Null or "" data returns at once and calls no listener method.
        if (TextUtils.isEmpty(data)) {
            return
        }
        val shareContent = JsonUtil.getInstance().parseJson(data, ShareContent::class.java)
        if (shareContent == null) {
            val errorMsg = FFApplication.instance.getString(R.string.share_failed)
            // -2 is the error code used both for a parse failure and for a request with no images.
            shareListener.onShareFailed(-2, errorMsg)
            return
        }
        // Types other than 0, 1 and 2 match no branch and call no listener method.
        if (shareContent.type == 0) {
            // The local val shareContent has the same name as the method, so the call is qualified
            // with this.
            this.shareContent(activity, shareContent, shareListener)
        } else if (2 == shareContent.type || 1 == shareContent.type) {
            // A missing images_url list counts as size 0, so null fails here the same way as an
            // empty list.
            if ((shareContent.images_url?.size ?: 0) == 0) {
                val errorMsg = FFApplication.instance.getString(R.string.share_failed_data_error)
                shareListener.onShareFailed(-2, errorMsg)
                return
            }
            checkPermission(activity, object : CheckPermissionModule.CheckPermissionReslutListener {
                override fun onGranted() {
                    // Inside the anonymous listener, the outer class is named explicitly to reach
                    // the shareContent method rather than the local val.
                    this@ShareCommonModule.shareContent(activity, shareContent, shareListener)
                }

                override fun onDenied() {}

                override fun onPermanentlyDenied() {}
            })

        }
    }

    abstract fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl)

    abstract fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>,
                             shareListener: BaseShareListenerImpl)

    companion object
}
