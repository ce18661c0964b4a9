/*
 * Replies success to the bridge at once, then opens this app's system details settings page on the
 * main thread.
 */
package club.daltelio.ui.web.module

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import io.reactivex.android.schedulers.AndroidSchedulers

class JumpToPermissionSettingsModule : BaseModule<String> {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity; any
     * launch failure is swallowed.
     */
    private fun openAppSettings(baseView: IBaseView) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", baseView.context.packageName, null)
            baseView.context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * The reply is sent before the page opens, so CODE_0 only means the request was accepted.
     */
    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        callback?.onCallBack(buildResponse(BaseModule.CODE_0))

        AndroidSchedulers.mainThread().scheduleDirect { openAppSettings(baseView) }
    }
}
