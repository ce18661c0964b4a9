/*
 * Saves a file offered by a web page through the system DownloadManager. The constructor picks a
 * file name from the URL, content disposition and MIME type. download() shows a confirmation
 * dialog at once when write-storage permission is granted. Otherwise it asks for the permission
 * through RxPermissions, but only when the context is an AppCompatActivity, and shows the dialog
 * only when the permission is granted. For any other context without the permission, nothing
 * happens. Confirming enqueues a download into the public Downloads directory and shows a toast
 * naming the file.
 */
package com.yy.android.yywebview.util

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yy.android.yywebview.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver

class YYWebViewSimpleDownloadHelper {
    private var fileName: String = ""
    private val context: Context
    private val url: String?
    private val contentDisposition: String?
    private val mimeType: String?

    constructor(context: Context, url: String?, contentDisposition: String?, mimeType: String?){
        this.context = context
        this.url = url
        this.contentDisposition = contentDisposition
        this.mimeType = mimeType
        this.fileName = ""
        // guessFileName uses the content disposition or the URL's last path segment; for example,
        // a URL ending in "/report.pdf" with no disposition gives "report.pdf".
        this.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        if (this.fileName.isEmpty()) {
            // Fallback name is the current epoch milliseconds as a digit string, with no
            // extension.
            this.fileName = System.currentTimeMillis().toString()
        }
    }

    fun download() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showDownloadDialog()
        } else {
            if (context is AppCompatActivity) {
                // RxPermissions needs an activity that can host its fragment, which the
                // AppCompatActivity check guarantees.
                RxPermissions(context as Activity).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).observeOn(AndroidSchedulers.mainThread()).safeSubscribe(object :
                    DisposableObserver<Any>() {
                    // Disposes on the first result so only one emission can open the dialog; a
                    // denied permission ends silently.
                    fun onPermissionResult(result: Boolean) {
                        if (!isDisposed) {
                            dispose()
                            if (result == true) {
                                showDownloadDialog()
                            }
                        }
                    }

                    // A request for one permission emits a single Boolean telling whether it was
                    // granted.
                    override fun onNext(t: Any) {
                        onPermissionResult(t as Boolean)
                    }


                    override fun onComplete() {

                    }

                    // Errors are ignored, so no dialog is shown.
                    override fun onError(e: Throwable) {

                    }

                })
            }
        }
    }

    private fun showDownloadDialog() {
        AlertDialog.Builder(context).setTitle(context.getString(R.string.x_webview_download_title))
            .setMessage(context.getString(R.string.x_webview_download_desc, fileName))
            .setPositiveButton(R.string.x_webview_sure,
                object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        // Dismisses first so the dialog closes even when startDownload throws; any
                        // such exception is dropped without a message.
                        p0!!.dismiss()
                        try {
                            startDownload()
                        } catch (e: Exception) {

                        }
                    }
                })
            .setNegativeButton(R.string.x_webview_cancel,
                DialogInterface.OnClickListener { dialog, whichButton ->
                    dialog.dismiss()
                }).show()
    }

    private fun startDownload() {
        // A null url makes Uri.parse throw, and the caller's catch swallows the exception.
        val request = DownloadManager.Request(Uri.parse(url))
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        request.allowScanningByMediaScanner()
        request.setTitle(fileName)
        request.setMimeType(mimeType)

        // The system notification stays visible after the download finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE)as DownloadManager
        // The download id returned by enqueue is not kept, so the download cannot be tracked or
        // cancelled from here.
        dm.enqueue(request)

        Toast.makeText(
            context,
            context.getString(R.string.x_webview_start_download, fileName),
            Toast.LENGTH_LONG
        ).show()
    }
}
