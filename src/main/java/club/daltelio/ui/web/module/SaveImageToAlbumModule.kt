/*
 * Saves an image from a URL sent by the page into the public Downloads directory through the
 * system DownloadManager. execute checks the payload and the context, and downloadImage then
 * chooses a file name and MIME type and enqueues the request. Every path answers the callback
 * once, with buildResponse(0) when the request is queued or buildResponse(1) on any failure. Code
 * 0 only means the request was queued, not that the file finished downloading.
 */
package club.daltelio.ui.web.module

import android.app.DownloadManager
import android.content.Context.DOWNLOAD_SERVICE
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import club.daltelio.baselibrary.view.IBaseView
import com.blankj.utilcode.util.NetworkUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.yy.android.library.kit.util.FileHelper
import org.json.JSONObject

class SaveImageToAlbumModule : BaseModule<String> {

    /**
     * The chosen name serves both as the notification title and as the file name inside Downloads.
     */
    private fun downloadImage(activity: AppCompatActivity, url: String, callback: CallBackFunction?) {
        var name: String
        try {
            name = FileHelper.getFileName(url) ?: ""
        } catch (e: Exception) {
            name = ""
        }
        if (TextUtils.isEmpty(name))
            // When FileHelper returns null, returns an empty name or throws, the current time in
            // milliseconds is used as the name.
            name = System.currentTimeMillis().toString()

        // With no connection, nothing is enqueued and code 1 is returned.
        if (NetworkUtils.isConnected()) {
            try {
                var mimeType: String

                try {
                    // An unknown or missing extension leaves the MIME type as an empty string,
                    // which is still passed to setMimeType.
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)) ?: ""
                } catch (e: Exception) {
                    mimeType = ""
                }

                val service =  activity.getSystemService(DOWNLOAD_SERVICE) as DownloadManager?
                service?.enqueue(
                    DownloadManager.Request(Uri.parse(url))
                        .setTitle(name)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(true)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setMimeType(mimeType)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name))

                callback?.run { onCallBack(buildResponse(0)) }
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.run { onCallBack(buildResponse(1)) }
            }

        } else {
            callback?.run { onCallBack(buildResponse(1)) }
        }
    }

    override fun execute(baseView: IBaseView, payload: String?, callback: CallBackFunction?) {
        if (TextUtils.isEmpty(payload)) {
            callback?.run { onCallBack(buildResponse(1)) }
        } else {
            try {
                val jsonObject = JSONObject(payload)
                val imageUrl = jsonObject.optString("imageUrl")

                val context = baseView.context
                // optString returns an empty string when imageUrl is absent, so a missing URL and
                // a context that is not an AppCompatActivity both end in code 1.
                if (!TextUtils.isEmpty(imageUrl) && context is AppCompatActivity) {
                    downloadImage(context, imageUrl, callback)
                } else {
                    callback?.run { onCallBack(buildResponse(1)) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (callback != null) {
                    callback.onCallBack(buildResponse(1))
                }
            }

        }
    }
}
