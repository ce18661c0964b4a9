/*
 * Requests write access to external storage through RxPermissions and maps each answer to a
 * listener code: 0 granted, 1 denied but a rationale may be shown, 2 denied without a rationale.
 * Errors from the stream are dropped silently.
 */
package club.daltelio.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

object SystemPermissionUtils {

    @SuppressLint("CheckResult")
    fun requestStoragePermission(activity: Activity, listener: PermissionListener?) {
        // android.permission.WRITE_EXTERNAL_STORAGE
        try {
            // Throws if activity is not a FragmentActivity; that failure, like any other exception
            // while setting up the request, reports code 1.
            val rxPermission = RxPermissions(activity as FragmentActivity)
            rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe({ permission ->
                dispatchPermission(listener, permission)
            }, {
                ignoreError(it)
            })
        } catch (e: Exception) {
            listener?.onResult(1)
        }

    }

    private fun dispatchPermission(listener: PermissionListener?, permission: Permission) {
        if (permission.granted) {
            listener?.onResult(0)
        } else if (permission.shouldShowRequestPermissionRationale) {
            listener?.onResult(1)
        } else {
            listener?.onResult(2)
        }
    }


    private fun ignoreError(e: Throwable) {
    }
}
