/*
 * Shows a password dialog that gates debug access and reports the outcome through
 * DebugVerifyInterface. show builds the dialog with createDialog, wires the close image and the
 * password button, then shows the dialog only while the activity is alive, otherwise it reports
 * onCancelled. The dialog is kept in one field that the click handlers and dismiss all read.
 * dismiss clears that field, so the next show builds a fresh dialog.
 */
package club.daltelio.ui.debug

import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.widget.CustomDialog

class DebugVerifyDialogUtils {

    /**
     * Set by show, read by the click handlers, and reset to null only in dismiss.
     */
    private var dialog: CustomDialog? = null

    /**
     * Dialog反馈接口
     */
    interface DebugVerifyInterface {
        fun onPasswordVerified()

        fun onCancelled()
    }


    /**
     * 显示对话框
     * @param activity  Activity实例
     * @param mDebugVerifyInterface  对话框回调
     */
    fun show(activity: BaseActivity, mDebugVerifyInterface: DebugVerifyInterface): DebugVerifyDialogUtils? {
        // A second dialog is never stacked over a visible one. If the old dialog exists but is
        // hidden, or its activity is dead, a new dialog replaces it in the field.
        if(isDialogShowing(activity)) return null

        dialog = createDialog(activity)

        dialog?.let { dialog ->

            //取消
            val mCloseImageView = dialog.findViewById<View>(R.id.debug_verify_img_close) as ImageView?
            if(null != mCloseImageView) {
                mCloseImageView.setOnClickListener {
                    // Here this is the utils instance, not the dialog, so the handler reaches the
                    // dialog through the field.
                    onCloseClick(mDebugVerifyInterface, this, it)
                }
            }

            dialog.setOnDismissListener { dialog ->
                onDialogDismissed(dialog)
            }

            // 验证密码
            var mPasswordButton = dialog.findViewById<View>(R.id.debug_verify_btn_password) as Button?
            mPasswordButton?.setOnClickListener {
                onPasswordClick(this,mDebugVerifyInterface,it)
            }

            // For a dead activity the dialog is built but never shown. The caller gets onCancelled
            // and still receives this instance.
            if(activity.isAlive()){
                dialog.show()
            } else {
                mDebugVerifyInterface.onCancelled()
            }
        }


        // Null comes back only from the early guard, so a non-null result can later be used to
        // call dismiss.
        return this
    }


    /**
     * 创建一个Dialog实例
     * @param activity  Activity实例
     * @return 返回Dialog
     */
    private fun createDialog(activity: BaseActivity): CustomDialog? {

        val dialog = CustomDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_debug_verify)
        dialog.setCanceledOnTouchOutside(false)
        // Outside taps and the back key cannot close the dialog. Only the close image, a matching
        // password or dismiss remove it.
        dialog.setCancelable(false)

        return dialog
    }

    /**
     * 判断是否显示
     * @param activity Activity
     * @return true为显示,false为未显示
     */
    private fun isDialogShowing(activity: BaseActivity) = null != dialog && activity.isAlive() && dialog?.isShowing == true


    /**
     * 关闭按钮点击处理
     * @param view 被点击的控件
     */
    private fun onCloseClick(debugVerifyInterface: DebugVerifyInterface,dialogUtils: DebugVerifyDialogUtils, view: View) {
        // The callback runs before the dialog is dismissed.
        debugVerifyInterface?.onCancelled()
        dialogUtils.dialog?.dismiss()
    }

    private fun onPasswordClick(dialogUtils: DebugVerifyDialogUtils, debugVerifyInterface: DebugVerifyInterface, view: View) {
        val pwd = dialogUtils.dialog?.findViewById<EditText>(R.id.debug_verify_edt_password)?.text.toString()

        // Empty input shows a toast and leaves the dialog open for another try.
        if(StringUtils.isEmpty(pwd)) {
            ToastUtils.showText("please input password")
            return
        }

        // Only an exact match with this literal verifies. Then the callback fires and the dialog
        // closes. Any other text shows a toast and leaves the dialog open.
        if("331215" == pwd) {
            debugVerifyInterface.onPasswordVerified()
            dialogUtils.dialog?.dismiss()
        }else {
            ToastUtils.showText("please input right password")
        }
    }

    /**
     * Dismiss
     * @param activity Activity
     */
    fun dismiss(activity: BaseActivity) {
        // When the activity is no longer alive nothing happens, and the field keeps its old
        // reference.
        if (null != dialog && activity.isAlive()) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
            // Clearing the field makes isDialogShowing false, so the next show creates a new
            // dialog.
            dialog = null
        }
    }

    private fun onDialogDismissed(dialog: DialogInterface) {}
}
