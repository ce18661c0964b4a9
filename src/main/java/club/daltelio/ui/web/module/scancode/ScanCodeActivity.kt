/*
 * Full-screen QR scanner that hands its decoded text back to the caller as the activity result.
 * Callers start it with startForResult, which plays a bottom-in animation; finish plays the
 * matching bottom-out one. The ZXingView camera starts in onStart, stops in onStop and is released
 * in onDestroy. It reports through the QRCodeView.Delegate callbacks, and a decode or a camera
 * error both end the screen.
 */
package club.daltelio.ui.web.module.scancode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import club.daltelio.R

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.yy.android.library.kit.util.ScreenUtil

class ScanCodeActivity : AppCompatActivity(), QRCodeView.Delegate {
    private var zxingView: ZXingView? = null
    var viewCache = mutableMapOf<Int, View>()
    /**
     * A non-empty decode returns RESULT_OK with the text under the "result" extra. A null or ""
     * decode returns RESULT_CANCELED with no Intent.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        if (!TextUtils.isEmpty(result)) {
            Intent().let {
                it.putExtra("result", result)
                setResult(Activity.RESULT_OK, it)
                finish()
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_common_activity_bottom_empty, R.anim.anim_common_activity_bottom_out)
    }

    override fun onScanQRCodeOpenCameraError() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the status bar is already transparent when the
        // layout is set.
        ScreenUtil.setTransparentStatusBarCompat(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_code)
        zxingView = findViewById(R.id.zvQRScan)
        zxingView?.setDelegate(this)
        (getCachedView(R.id.back) as ImageView?)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        zxingView?.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        zxingView?.startCamera()
        zxingView?.startSpotAndShowRect()
    }

    override fun onStop() {
        super.onStop()
        zxingView?.stopCamera()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * Each view is looked up once and then kept in viewCache. An id with no matching view is not
     * stored, so it is searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.get(id) ?: findViewById<View>(id)?.also {
            if (it != null) {
                viewCache.put(id, it)
            }
        }
    }

    companion object {
        /**
         * With CLEAR_TOP, if a scanner is already in the task, the activities above it are cleared
         * and that scanner receives the intent.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            Intent(activity, ScanCodeActivity::class.java).let { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivityForResult(intent, requestCode)
                activity.overridePendingTransition(R.anim.anim_common_activity_bottom_in, R.anim.anim_common_activity_bottom_empty)
            }
        }
    }
}
