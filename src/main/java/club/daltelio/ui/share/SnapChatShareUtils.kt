/*
 * Shares one cached image, with a caption and an attachment link, through the SnapCreative kit. It
 * looks up the local copy of shareContent.image_url, wraps it as a photo, sets title as the
 * caption and content_url as the attachment, and sends it. The listener gets onShareDismiss first,
 * then onSaveImage on send success. It gets onShareFailed(-2, generic message) for an empty URL,
 * any exception, or a failed send.
 */
package club.daltelio.ui.share

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.text.TextUtils

import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.share.view.ShareListener
import club.daltelio.utils.ImageDownloadUtils

import com.blankj.utilcode.util.LogUtils
import com.dorberel.kit.sdk.SnapCreative
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitCompletionCallback
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitSendError
import com.dorberel.kit.sdk.creative.models.SnapPhotoContent

import java.io.File

object SnapChatShareUtils {

    @SuppressLint("CheckResult")
    @Synchronized
    fun shareToSnapchat(activity: Activity, shareContent: ShareContent, listener:ShareListener? = null){
        listener?.onShareDismiss()
        val imageUrl = shareContent.image_url
        if (TextUtils.isEmpty(imageUrl)) {
            listener?.onShareFailed(-2, ShareUtil.getShareFailedMessage())
            return
        }
        // Looks up the cached file with type 1, whatever the content's own type is; nothing is
        // downloaded here.
        val localPath = ImageDownloadUtils.getInstance().getLocalImagePath(activity, 1, imageUrl)
        var imageUrlLocal:Uri? = if(StringUtils.isNotEmpty(localPath)){
            Uri.parse("file://$localPath")
        }else{
            null
        }
        // When no cached file exists, path is null and the File constructor throws, which the
        // catch below turns into a failure report.
        val path = imageUrlLocal?.path
        try {
            val file = File(path)
            val snapCreativeKit = SnapCreative.getApi(activity)
            val photoFile = SnapCreative.getMediaFactory(activity).getSnapPhotoFromFile(file)
            val snapPhotoContent = SnapPhotoContent(photoFile)
            snapPhotoContent.setCaptionText(shareContent.title)
            snapPhotoContent.setAttachmentUrl(shareContent.content_url)
            // The result arrives later through this callback; only a send failure is logged with
            // the SDK error.
            snapCreativeKit.send(snapPhotoContent, object : SnapCreativeKitCompletionCallback {
                override fun onSendSuccess() {
                    listener?.onSaveImage()
                }
                override fun onSendFailed(error: SnapCreativeKitSendError) {
                    listener?.onShareFailed(-2, ShareUtil.getShareFailedMessage())
                    LogUtils.e("share snapchat", "send SnapPhotoContent failed",error)
                }
            })
        } catch (e: Exception) {
            listener?.onShareFailed(-2, ShareUtil.getShareFailedMessage())
            LogUtils.e("share snapchat", "SnapPhotoContent exception",e)
        }
    }
}
