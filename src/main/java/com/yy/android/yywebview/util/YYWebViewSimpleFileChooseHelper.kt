/*
 * Connects a WebView file-input request to a system picker, started from either an Activity or a
 * Fragment. openFileChooser stores the WebChromeClient callback and launches the intent built from
 * the chooser params. The host must forward onActivityResult to handleActivityResult, which parses
 * the picked URIs and delivers them. Only one callback is kept at a time: deliverResult calls it
 * once and clears it, so a new request first answers the old one with null.
 */
package com.yy.android.yywebview.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.fragment.app.Fragment

class YYWebViewSimpleFileChooseHelper {
    private var filePathCallabck: ValueCallback<Array<Uri>>? = null
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Clearing after the call stops a callback from getting a second value.
     */
    private fun deliverResult(result: Array<Uri>?) {
        if (filePathCallabck != null) {
            filePathCallabck!!.onReceiveValue(result)
            filePathCallabck = null
        }
    }

    fun openFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        if (fileChooserParams == null || filePathCallback == null) return
        if (activity == null && fragment == null) return
        // Answers any earlier callback with null before it is replaced.
        deliverResult(null)
        this.filePathCallabck = filePathCallback

        var intent: Intent? = null
        // FileChooserParams.createIntent exists only from API 21, so older versions end up in the
        // catch below.
        intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileChooserParams.createIntent()
        } else {
            null
        }
        try {
            // Throwing sends a missing intent through the same catch, so the callback still gets
            // null.
            if (intent == null) throw NullPointerException("create intent failed!")
            if (activity != null) {
                activity!!.startActivityForResult(intent, H5_FILE_CHOOSER_RES_CODE)
            } else if (fragment != null) {
                fragment!!.startActivityForResult(intent, H5_FILE_CHOOSER_RES_CODE)
            } else {
                throw NullPointerException("find context failed!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Answers with null so the page is not left waiting for a file.
            deliverResult(null)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val requestCodeList = arrayOf(H5_FILE_CHOOSER_RES_CODE)
        // Any other request code returns false so the host can handle that result itself.
        if (requestCode in requestCodeList) {
            try {
                // parseResult gives null when the picker was cancelled or returned no data.
                val result = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                if (result != null) {
                    MXWebViewLogger.debug("handleFileChooserResult, result ${result.contentToString()}")
                } else {
                    MXWebViewLogger.warn("handleFileChooserResult, result = null")
                }
                deliverResult(result)
            } catch (e: Exception) {
                MXWebViewLogger.errorWithThrowable("handleFileChooserResult, result = null", e)
                deliverResult(null)
            }

            // True tells the host this result was consumed here, even when the delivered value was
            // null.
            return true
        }
        return false
    }

    companion object {
        /**
         * Any activity result with this code is treated as a file-chooser result, so the host must
         * not reuse it for other requests.
         */
        const val H5_FILE_CHOOSER_RES_CODE = 22301
    }
}
