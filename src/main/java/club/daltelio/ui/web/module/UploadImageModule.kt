/*
 * Uploads a local image or video file for a JS bridge caller and answers through the bridge
 * callback with a JSON string. The Triple carries the file path, a type that picks between image
 * and video, and a base64 cover that is echoed back. A stored preference picks the upload host
 * and, for "test", the Test endpoints of UploadImgApi. Success replies with code 0 plus the
 * returned url, type, local path and cover as a data URI. A null input, a missing file, an
 * exception, a null body or a network error all reply with code 1.
 */
package club.daltelio.ui.web.module

import android.util.Log

import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.album.model.PhotoInfo
import club.daltelio.ui.web.UploadImgApi
import club.daltelio.ui.web.model.UploadImgBean

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

/**
 * In the Triple, first is the local path, second is the type ("image" means image, anything else
 * means video) and third is base64 JPEG data for the cover.
 */
class UploadImageModule : BaseModule<Triple<String, String, String>> {
    fun uploadFile(view: IBaseView, data: Triple<String, String, String>?, function: CallBackFunction?) {
        // A null Triple is answered with code 1 at once.
        if (data == null) {
            sendFailure(function)
            return
        }
        var file = File(data.first)
        if (file.exists()) {

            try {
                // The comparison is exact, so "Image" or "" both take the video branch.
                val isImage = data.second == "image"
                val photoInfo = PhotoInfo()
                // The upload name is the current milliseconds plus the original extension. For
                // example "clip.mp4" at 12345 ms becomes "12345.mp4", and a name with no dot gives
                // "12345." because getFileExtension returns "".
                photoInfo.name = System.currentTimeMillis().toString() + "." + file.getFileExtension()
                photoInfo.path = file.absolutePath

                val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("appName", "YOUR_APP_NAME")
                        .addFormDataPart("isOuter", "true")
                        .addFormDataPart("region", "USA")
                if (isImage) {
                    multipartBodyBuilder
                            .addFormDataPart("resolution", "IMAGE_70x70")
                            .addFormDataPart("file", photoInfo.name, RequestBody.create(MediaType.parse("image/*"), File(file.path)))
                } else {
                    multipartBodyBuilder
                            .addFormDataPart("file", photoInfo.name, RequestBody.create(MediaType.parse("video/*"), File(file.path)))
                }
                val multipartBody = multipartBodyBuilder.build().parts()
                // A null preference falls back to "release", and any value other than "test" or
                // "pre" also uses the release host.
                val websiteType = PreferenceStorageUtils.getInstance().uploadImgVideoWebsiteType ?: "release"
                val url =
                        if (websiteType == "test") {
                            "https://upload-test.example/"
                        } else if (websiteType == "pre") {
                            "https://upload-pre.example/"
                        } else {
                            "https://upload-release.example/"
                        }

                var retrofit: Retrofit = BaseRetrofit.getRetrofitForPath(url)

                val service = retrofit.create(UploadImgApi::class.java)

                // "test" uses the separate Test endpoints. "pre" and release share uploadImage and
                // uploadFile and differ only in the host.
                val upload: Observable<BaseResponse<UploadImgBean>> =
                        if (isImage) {
                            if (websiteType == "test") {
                                service.uploadImageTest(multipartBody)
                            } else {
                                service.uploadImage(multipartBody)
                            }
                        } else {
                            if (websiteType == "test") {
                                service.uploadFileTest(multipartBody)
                            } else {
                                service.uploadFile(multipartBody)
                            }
                        }

                upload
                        .bindLifecycleIfProvider(view).subscribe(
                                object : NetObserver<UploadImgBean>() {
                                    override fun onSuccess(t: UploadImgBean?) {
                                        Log.e("H555555555", "success $t")
                                        if (t != null) {
                                            // On success the result holds code 0, "src" (the url,
                                            // or "" if it is null), the type, the local path, and
                                            // the cover as a data URI. An empty third gives just
                                            // the prefix.
                                            val result = buildResult(0, "") // 返回值
                                            result.addProperty("src", t.url ?: "")
                                            result.addProperty("type", if (isImage) "image" else "video")
                                            result.addProperty("localPath", file.path)
                                            result.addProperty("coverPicture", "data:image/jpeg;base64,${data?.third}")
                                            val dataStr = result.toString()
                                            Log.e("H555555555", "callback:${dataStr}")

                                            function?.onCallBack(dataStr)
                                        } else {
                                            sendFailure(function)
                                        }
                                    }

                                    override fun onErrorMessage(msg: String) {
                                        Log.e("H555555555", "fail $msg")
                                        sendFailure(function)
                                    }
                                })
            } catch (e: Exception) {
                // Any exception while building or starting the upload reports code 1 and logs the
                // message.
                sendFailure(function)
                ActionLog.logEvent("module_openCamera", e.message)
            }
        } else {
            // A path that does not exist reports code 1 and logs the event.
            sendFailure(function)
            ActionLog.logEvent("module_openCamera", "photoPath not exists")
        }


    }

    /**
     * The failure reply is buildResult(1, "") serialized.
     */
    private fun sendFailure(function: CallBackFunction?) {
        function?.onCallBack(buildResult(1, "").toString())
    }
}
