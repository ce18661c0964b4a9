/*
 * Always replies CODE_0 and reports whether the app's notifications are enabled in an isEnabled
 * boolean field.
 */
package club.daltelio.ui.web.module

import androidx.core.app.NotificationManagerCompat
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction

class NotificationPermissionModule : BaseModule<String> {
    companion object {}

    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        val isEnableNotification = NotificationManagerCompat.from(baseView.context).areNotificationsEnabled()
        val jsonObject = getResponse(BaseModule.CODE_0, "")
        jsonObject.addProperty("isEnabled", isEnableNotification)
        callback?.onCallBack(jsonObject.toString())
    }

}
