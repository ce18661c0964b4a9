/*
 * Replies with the bare notification-enabled state as the string "true" or "false", without the
 * code envelope the other modules use.
 */
package club.daltelio.ui.web.module

import androidx.core.app.NotificationManagerCompat
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction

@Deprecated("")
class NotificationModule : BaseModule<String> {

    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        val isEnableNotification = NotificationManagerCompat.from(baseView.context).areNotificationsEnabled()
        callback?.onCallBack(isEnableNotification.toString())
    }
}
