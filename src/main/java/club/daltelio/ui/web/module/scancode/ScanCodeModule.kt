/*
 * Bridge handler that opens the QR scanner and returns its result to the page callback as JSON.
 * handleScanRequest checks that the host is an AppCompatActivity implementing IActivityResults,
 * then asks for the CAMERA permission. On grant, openScanner registers a result listener and
 * launches ScanCodeActivity with request code 1105. When that result arrives, sendScanResult turns
 * it into a code/result map. Errors answer with buildResponse(1), and a refused permission answers
 * with buildResponse(10401).
 */
package club.daltelio.ui.web.module.scancode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import club.daltelio.baselibrary.view.ActivityResultListener
import club.daltelio.baselibrary.view.IActivityResults
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.web.module.BaseModule

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.internal.LinkedTreeMap
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.rxjava.ValueObserver

import io.reactivex.android.schedulers.AndroidSchedulers

class ScanCodeModule : BaseModule<String> {
    private fun openScanner(activity: AppCompatActivity, callback: CallBackFunction?) {
        if (activity is IActivityResults) {
            // The listener is registered before the scanner starts, so it is already in place when
            // the 1105 result comes back. It returns true only for that code.
            activity.addActivityResultListener(object : ActivityResultListener {
                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    var intercept = false
                    when (requestCode) {
                        // request code used to start the scanner below
                        1105 -> {
                            intercept = true
                            // On RESULT_CANCELED the scanner sends no Intent, so data is null and
                            // the page gets code 1.
                            sendScanResult(data?.getStringExtra("result"), callback)
                        }
                    }
                    return intercept
                }
            })
            ScanCodeActivity.startForResult(activity, 1105)
        } else {
            callback?.onCallBack(buildResponse(1))
        }
    }

    private fun sendScanResult(result: String?, callback: CallBackFunction?) {
        // LinkedTreeMap keeps insertion order, so "code" is written first. For example, "abc"
        // gives {"code":0,"result":"abc"}, while null or "" gives {"code":1}.
        val outMap = LinkedTreeMap<String, Any?>()
        outMap.put("code", if (TextUtils.isEmpty(result)) 1 else 0)
        if (!TextUtils.isEmpty(result)) {
            outMap.put("result", result)
        }
        callback?.onCallBack(JSON.toJson(outMap))
    }

    override fun buildResponse(code: Int, msg: String?): String {
        return super.buildResponse(code, msg)
    }

    fun handleScanRequest(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        handle(baseView, data, callback)
        val activity = baseView.context
        // Both checks are needed: RxPermissions takes the activity, and openScanner needs it to
        // accept result listeners.
        if (activity !is AppCompatActivity || activity !is IActivityResults) {
            callback?.onCallBack(buildResponse(1))
            return
        }
        try {
            val rxPermissions = RxPermissions(activity)
            // Both subscription and delivery are on the main thread, so openScanner starts the
            // activity from the UI thread.
            rxPermissions
                    .request(Manifest.permission.CAMERA)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(object : ValueObserver<Boolean>() {
                        override fun doOnNext(value: Boolean?) {
                            if (value == true) {
                                try {
                                    openScanner(activity, callback)
                                } catch (e: Exception) {
                                    callback?.onCallBack(buildResponse(1))
                                }
                            } else {
                                // camera permission not granted
                                callback?.onCallBack(buildResponse(10401))
                            }
                        }
                    })
        } catch (t: Exception) {
            callback?.onCallBack(buildResponse(1))
        }
    }
}
