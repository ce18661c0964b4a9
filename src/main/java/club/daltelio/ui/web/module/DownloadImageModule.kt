/*
 * Fetches an image by URL for the page and returns it as a base64 data URI. handle reads url from
 * the JSON, and fetchImage loads and decodes it through the Fresco pipeline. The result then moves
 * to the main thread before the page's callback gets it.
 */
package club.daltelio.ui.web.module

import android.graphics.Bitmap
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.utils.ImageUtils
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

class DownloadImageModule : BaseModule<String> {
    override fun handle(baseView: IBaseView, text: String?, callback: CallBackFunction?) {
        // Null input, bad JSON or a missing url reply with a bare empty string, not a coded
        // object.
        if (text == null)
            sendEmptyResult(callback)
        else {
            try {
                val obj = JsonParser().parse(text).asJsonObject
                val url = obj.get("url").asString
                fetchImage(url, CallBackFunction { data ->
                    if (data != "") {
                        callback?.onCallBack(buildJsonObject(0, "").apply {
                            addProperty("image", data)
                        }.toString())
                    } else {
                        callback?.onCallBack(buildJsonObject(1, "").toString())
                    }
                })
            } catch (e: Exception) {
                sendEmptyResult(callback)
            }
        }
    }

    private fun sendEmptyResult(callback: CallBackFunction?) {
        callback?.onCallBack("")
    }

    fun fetchImage(url: String, callback: CallBackFunction?) {
        val request = ImageRequest.fromUri(url)
        // CallerThreadExecutor runs the subscriber on whatever thread delivers the result, which
        // is why both branches post to the main thread.
        Fresco.getImagePipeline().fetchDecodedImage(request, FFApplication.getInstance()).subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                val image = ImageUtils.encodeBase64(bitmap)
                ThreadUtils.runOnMainThread {
                    // The data URI is labelled image/jpeg whatever the source format.
                    callback?.onCallBack("data:image/jpeg;base64,$image")
                }
            }

            override fun onFailureImpl(data: DataSource<CloseableReference<CloseableImage>>?) {
                ThreadUtils.runOnMainThread {
                    sendEmptyResult(callback)
                }
            }
        }, CallerThreadExecutor.getInstance())
    }
}
