/*
 * Takes a photo with the system camera and uploads it for a JS bridge caller, answering through
 * the bridge callback with a JSON string. requestCamera is the entry point: it asks for the camera
 * permission and only calls startCamera once that is granted. startCamera points the camera at one
 * fixed cache file, waits for the activity result, and then checks that the file exists. It then
 * posts the file as a multipart form through UploadImgApi. Every path ends in buildResult: code 0
 * with a "src" URL on success, or code 1 through sendFailure on denial, a missing file, an
 * exception or a network error.
 */
package club.daltelio.ui.web.module

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.album.model.PhotoInfo
import club.daltelio.ui.web.UploadImgApi
import club.daltelio.ui.web.model.UploadImgBean

import com.blankj.utilcode.util.ToastUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

class UploadImageFromCameraModule : BaseModule<String> {

    /**
     * The Disposable returned by subscribe is not kept, so the permission request cannot be
     * cancelled from here.
     */
    @SuppressLint("CheckResult")
    fun requestCamera(view: IBaseView, data: String?, function: CallBackFunction?) {
        // view.context must be a BaseActivity, because RxPermissions and AvoidOnResult are both
        // built on it; any other context throws ClassCastException.
        val activity = view.context as BaseActivity
        RxPermissions(activity)
            .request(Manifest.permission.CAMERA)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    startCamera(view, data, function)
                } else {
                    // A denied permission shows a toast and reports code 1, so the caller still
                    // gets an answer.
                    ToastUtils.showShort(R.string.no_permission_to_setting)
                    sendFailure(function)
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun startCamera(view: IBaseView, data: String?, function: CallBackFunction?) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Every capture reuses this one file name in the cache dir, so a new photo replaces the
        // previous one.
        val photoFile = File(FFApplication.instance.cacheDir, "camera_temp.jpg")
        if (photoFile.exists()) {
            // Deleting the old file first means photoFile.exists() after the camera returns is
            // true only when the camera wrote a new image.
            photoFile.delete()
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        // The FileProvider content URI replaces the file URI put under the same EXTRA_OUTPUT key
        // just above, so the camera app receives this one.
        val uri = FileProvider.getUriForFile(view.context, "com.ixrera.fileprovider", photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val resInfoList = view.context.packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Every activity that can handle the capture intent is granted read and write access to
        // the URI, so whichever camera app runs can write the photo.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            view.context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Parse errors, a non-object root, or a missing key (get returns null, so asInt throws)
        // are only logged, and the capture still goes ahead.
        if (data != null) {
            try {
                val dataJson = JsonParser().parse(data) as JsonObject
                dataJson.get("max_width").asInt
                dataJson.get("compress").asInt
                dataJson.get("max_kb").asInt
            } catch (e: Exception) {
                ActionLog.logEvent("module_openCamera", e.message)
                e.printStackTrace()
            }
        }

        // The camera result arrives through AvoidOnResult with request code 99, and r is not
        // inspected. Whether the upload happens depends only on whether photoFile exists.
        AvoidOnResult(view.context as BaseActivity).startForResult(intent, 99)
                .subscribe(
                        { r ->
                            if (photoFile.exists()) {
                                try {

                                    val photoInfo = PhotoInfo()
                                    photoInfo.name = photoFile.name
                                    photoInfo.path = photoFile.absolutePath

                                    val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                                            .addFormDataPart("appName", "YOUR_APP_NAME")
                                            .addFormDataPart("isOuter", "true")
                                            .addFormDataPart("region", "USA")
                                            .addFormDataPart("resolution", "IMAGE_70x70")
                                            .addFormDataPart("file", photoInfo.name, RequestBody.create(MediaType.parse("image/*"), File(photoFile.path)))
                                            .build().parts()


                                    var retrofit: Retrofit = BaseRetrofit.getRetrofitForPath("https://upload.example/")
                                    retrofit.create(UploadImgApi::class.java)
                                            .uploadImage(multipartBody)
                                            .bindLifecycleIfProvider(view).subscribe(
                                                    object : NetObserver<UploadImgBean>() {
                                                        // A null body counts as a failure. Otherwise the
                                                        // result has code 0 and "src" is the returned url,
                                                        // or "" when the url is null.
                                                        override fun onSuccess(t: UploadImgBean?) {
                                                            Log.e("H555555555", "success $t")
                                                            if (t != null) {
                                                                val result = buildResult(0, "") // 返回值
                                                                result.addProperty("src", t.url ?: "")
                                                                function?.onCallBack(result.toString())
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
                                    // Any exception while building or starting the upload reports
                                    // code 1 and logs the message.
                                    sendFailure(function)
                                    ActionLog.logEvent("module_openCamera", e.message)
                                }

                            } else {
                                sendFailure(function)
                                ActionLog.logEvent("module_openCamera", "photoPath not exists")
                            }
                        },
                        {
                            // An error from the activity-result stream is logged, recorded with
                            // Crashlytics, and answered with code 1.
                            ActionLog.logEvent("module_openCamera", it.message)
                            Crashlytics.recordException(it)
                            sendFailure(function)
                        }
                )
    }

    /**
     * The failure reply is buildResult(1, "") serialized, the same shape as success but with no
     * "src".
     */
    private fun sendFailure(function: CallBackFunction?) {
        function?.onCallBack(buildResult(1, "").toString())
    }

    companion object
}
