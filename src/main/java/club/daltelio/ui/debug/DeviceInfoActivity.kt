/*
 * Shows device details after a runtime request for READ_PHONE_STATE. Each permission result,
 * granted or denied, goes to showDeviceInfo, which fills the text view from DeviceUtils without
 * checking the Permission value. Errors go to onPermissionError, which is empty.
 */
package club.daltelio.ui.debug

import android.Manifest
import android.annotation.SuppressLint
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.utils.DeviceUtils
import club.daltelio.baselibrary.view.BaseActivity

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

class DeviceInfoActivity : BaseActivity() {
    /**
     * The subscription returned by subscribe is not stored, which this suppression allows.
     */
    @SuppressLint("CheckResult")
    override fun onPostInit() {
        super.onPostInit()
        RxPermissions(this)
            .requestEach(Manifest.permission.READ_PHONE_STATE)
            .subscribe({
                this.showDeviceInfo(it)
            }, {
                this.onPermissionError(it)
            })
    }

    private fun showDeviceInfo(permission: Permission?) {
        findViewById<TextView>(R.id.device_info_txt).text = DeviceUtils.getDeviceInfoText(this)
    }

    private fun onPermissionError(e: Throwable?) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_device_info
    }
}
