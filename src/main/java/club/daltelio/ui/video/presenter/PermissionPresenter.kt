/*
 * Checks write access to external storage on API 23 and later. When it is missing, it either shows
 * a rationale dialog that leads to app settings or asks the system for it under the caller's
 * request code. The Boolean result only says whether a prompt was started. The user's answer comes
 * later, through the dialog callbacks or the activity's permission-result callback.
 */
package club.daltelio.ui.video.presenter

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import club.daltelio.R
import club.daltelio.utils.DialogHelper
import club.daltelio.utils.SettingUtils

class PermissionPresenter(var context: Activity
                          , private val requestCode: Int)
    : IPermissionPresenter {
    @TargetApi(23)
    private fun getMissingPermissions(): ArrayList<String> {
        // Only WRITE_EXTERNAL_STORAGE is checked, so the list holds zero or one entry.
        val list = ArrayList<String>()
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return list
    }

    /**
     * Returns true when a dialog or a system request was started. Returns false when access is
     * already granted or the device is below API 23.
     */
    override fun checkPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            // 判断是否需要 向用户解释，为什么要申请该权限
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, a dialog points the user to app settings instead of
                // requesting. Declining finishes the activity. True is returned without waiting
                // for a choice.
                if (context.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DialogHelper.showDialog(context,context.getString(R.string.permission_guide),context.getString(R.string.permission_guide_positive)
                        ,context.getString(R.string.permission_guide_negative),object:DialogHelper.DialogCallback{
                        override fun onPositive() {
                            SettingUtils.openSettings(context)
                        }

                        override fun onNegative() {
                            context.finish()
                        }

                    })
                    return true
                }
                // Reached only when access is missing and no rationale is due, such as on a first
                // request. In that case the system prompt is shown directly.
                val permissionList = getMissingPermissions()
                if (!permissionList.isEmpty()) {
                    val permissions = permissionList.toTypedArray()
                    context.requestPermissions(permissions, requestCode)
                    return true
                }
            }
        }
        return false
    }
}
