/*
 * Takes a photo with the system camera for the JS bridge and returns it as a base64 data URI.
 * requestCameraPermission asks for CAMERA. On grant, openCamera points the capture at a fixed
 * cache file, reads optional size limits from the params JSON and launches the camera through
 * AvoidOnResult. If the file exists afterwards, it scales and compresses the image through
 * ImageUtils. Each path answers with JSON: code 0 with "image", or code 1 from notifyFailure.
 */
package club.daltelio.ui.web.module

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import club.daltelio.FFApplication
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.album.model.PhotoInfo
import club.daltelio.utils.ImageUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

class GetImageFromCameraModule : BaseModule<String> {


    @SuppressLint("CheckResult")
    fun requestCameraPermission(baseView: IBaseView, params: String?, function: CallBackFunction?) {
        // The view's context must be a BaseActivity; any other context makes this cast throw
        // before the permission request.
        val rxPermissions = RxPermissions(baseView.context as BaseActivity)
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted) {
                        openCamera(baseView, params, function)
                        // 已经获取权限
                    } else { // 未获取权限
                        notifyFailure(function)
                    }
                }
    }

    private fun notifyFailure(function: CallBackFunction?) {
        val errorJson = buildJsonResult(1, "")
        function?.onCallBack(errorJson.toString())
    }


    @SuppressLint("CheckResult")
    private fun openCamera(view: IBaseView, params: String?, function: CallBackFunction?) {
        //调用系统相机
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The same file name is reused for every capture. Deleting the file first means that its
        // presence after the camera returns shows a new photo was written.
        val photoFile = File(FFApplication.instance.cacheDir, "camera_temp.jpg")
        if (photoFile.exists()) {
            photoFile.delete()
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(photoFile))
        // This FileProvider content URI replaces the file URI under the same EXTRA_OUTPUT key, so
        // the camera app receives this URI.
        val uri = FileProvider.getUriForFile(view.context, "com.ixrera.fileprovider", photoFile)
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Every activity that can handle the capture intent is given read and write access to the
        // URI, so whichever camera app runs can write the photo.
        val resInfoList = view.context.packageManager.queryIntentActivities(intentCamera, PackageManager.MATCH_DEFAULT_ONLY);
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName;
            view.context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // These defaults apply when params is null or cannot be parsed, and are passed to
        // ImageUtils.buildBitmapInfo.
        var maxWidth = 640
        var compress = 90
        var maxKb = 500
        if (params != null) {
            try {
                // The keys are read in order, and a missing key throws into the catch below.
                // Params apply only up to the first missing key: {"max_width":800} sets maxWidth
                // to 800 and leaves compress at 90 and maxKb at 500.
                val jsonObject = JsonParser().parse(params) as JsonObject
                 maxWidth = jsonObject["max_width"].asInt
                 compress = jsonObject["compress"].asInt
                 maxKb = jsonObject["max_kb"].asInt
            } catch (e: Exception) {
                ActionLog.log("module_openCamera",  e.message)
                e.printStackTrace()
            }
        }
        AvoidOnResult(view.context as BaseActivity)
            .startForResult(intentCamera, 99)
            .subscribe({
                // Success is judged by whether the file was written, so a capture that writes no
                // file falls to the else branch.
                if (photoFile.exists()) {
                    try {
                        val photoInfo = PhotoInfo()
                        photoInfo.name = photoFile.name
                        photoInfo.path = photoFile.absolutePath
                        val albumInfo = ImageUtils.buildBitmapInfo(view.context, photoInfo, maxWidth, compress, maxKb)
                        // The result has the form data:image/<imageType>;base64,<data>, using the
                        // type reported by buildBitmapInfo.
                        val base64Img = "data:image/" + albumInfo.imageType + ";base64," + ImageUtils.encodeBase64(albumInfo.bitmap)
                        val successJson = buildJsonResult(0, "")
                        successJson.addProperty("image", base64Img)
                        function?.onCallBack(successJson.toString())
                    } catch (e: Exception) {
                        notifyFailure(function)
                        ActionLog.log("module_openCamera", e.message)
                    }
                } else {
                    notifyFailure(function)
                    ActionLog.log("module_openCamera", "photoPath not exists" )
                }
            }, {
                ActionLog.log("module_openCamera",  it.message)
                Crashlytics.recordException(it)
                notifyFailure(function)
            })
    }


    override fun buildResponse(code: Int, message: String?): String {
        return super.buildResponse(code, message)
    }

    companion object

}
