/*
 * Shows a status dialog during publishing that touches outside do not close. It holds either a
 * loading layout or an error layout, and the error layout closes itself after two seconds.
 */
package club.daltelio.ui.sns.publish.dialogs

import android.app.Activity
import android.view.Window
import club.daltelio.R
import club.daltelio.baselibrary.widget.CustomDialog
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * desc：上传时候出现的dialog
 */
class PublishStatusDialog {
    private var dialog: CustomDialog? = null
    private fun showDialog(layout: Int, context: Activity) {
        // Only one dialog is kept, so the previous dialog is dismissed before the field is
        // replaced.
        dismiss()
        dialog = CustomDialog(context, R.style.Loading_dialog)
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * 提示图片上传中
     */
    fun showLoading(activity: Activity) {
        showDialog(R.layout.publish_loading, activity)
    }

    /**
     * 消失 dialog
     */
    fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * 错误提示
     */
    fun showError(activity: Activity) {
        showDialog(R.layout.publish_error, activity)
        // The timer dismisses whichever dialog is current when it fires, not necessarily this
        // error dialog.
        Observable.timer(2000, TimeUnit.MILLISECONDS)
            .subscribe {
                dismiss()
            }
    }
}
