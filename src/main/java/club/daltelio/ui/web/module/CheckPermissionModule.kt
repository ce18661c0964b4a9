/*
 * Gives modules a shared storage-permission step: checkPermission asks SystemPermissionUtils for
 * the permission and turns its result code into a call on the listener. Subclasses decide what
 * each outcome means for their bridge call.
 */
package club.daltelio.ui.web.module

import android.app.Activity
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.utils.DialogHelper
import club.daltelio.utils.PermissionListener
import club.daltelio.utils.SettingUtils
import club.daltelio.utils.SystemPermissionUtils

abstract class CheckPermissionModule<T> : BaseModule<T> {

    fun checkPermission(activity: Activity, listener: CheckPermissionReslutListener?) {
        SystemPermissionUtils.requestStoragePermission(activity, object : PermissionListener {
            override fun onResult(code: Int) {
                // 0 calls onGranted, 1 calls onDenied and 2 calls onPermanentlyDenied; any other
                // code calls nothing.
                when (code) {
                    0 -> listener?.onGranted()
                    1 -> listener?.onDenied()
                    2 -> {
                        // The listener hears first, then a dialog offers the settings screen. The
                        // dialog shows even when listener is null, and cancel only closes it.
                        listener?.onPermanentlyDenied()
                        DialogHelper.showDialog(activity, FFApplication.getInstance().resources.getString(R.string.no_permission_to_setting), FFApplication.getInstance().resources.getString(R.string.setting), FFApplication.getInstance().resources.getString(R.string.cancel), object : DialogHelper.DialogCallback {
                            override fun onPositive() {
                                SettingUtils.openSettings(activity)
                            }

                            override fun onNegative() {
                            }
                        })
                    }
                }

            }
        })
    }

    interface CheckPermissionReslutListener {
        fun onGranted()
        fun onDenied()
        fun onPermanentlyDenied()
    }
}
