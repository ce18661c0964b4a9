/*
 * Shows a full-screen confirm/cancel choice popup over an activity, configured by chained setters
 * that each return the same instance. The setters only store text and listeners. Nothing is built
 * until show() inflates the layout, binds the texts and click handlers, and anchors a new
 * PopupWindow at the bottom of the activity's decor view. Confirm and cancel clicks run the stored
 * listener first and then dismiss. A tap anywhere on the root view dismisses without running
 * either listener.
 */
package club.daltelio.ui.sns.common.popups

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import club.daltelio.R

class ChoosePopupWindow(context: Activity) {
    /**
     * Required: show() does nothing while this is null or empty, so set it before calling show().
     */
    private var confirmText: String? = null
    private var activity: Activity = context
    private var popupWindow: PopupWindow? = null
    private var cancelText: String?=null
    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener?=null

    /**
     * The listener runs before the popup is dismissed; with no listener set, the popup simply
     * closes.
     */
    private fun onCancelClicked(v: View) {
        if(cancelListener !=null){
            cancelListener!!.onClick(v)
        }
        popupWindow?.dismiss()
    }

    private fun onRootClicked(v: View?) {
        popupWindow?.dismiss()
    }

    private fun onDismissed() {
        popupWindow?.dismiss()
    }

    private fun onConfirmClicked(v: View) {
        confirmListener?.onClick(v)
        popupWindow?.dismiss()

    }

    fun setConfirmListener(confirmListener: View.OnClickListener): ChoosePopupWindow {
        this.confirmListener = confirmListener
        return this
    }

    fun setConfirmText(confirmTxt: String): ChoosePopupWindow {
        this.confirmText = confirmTxt
        return this
    }


    /**
     * Each call builds a fresh PopupWindow and overwrites the field, so the dismiss helpers act
     * only on the most recently shown popup.
     */
    fun show() {
        if (TextUtils.isEmpty(confirmText)) {
            return
        }
        val contentView = LayoutInflater.from(activity).inflate(R.layout.choose_dialog, null)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val confirmTextView = contentView.findViewById<TextView>(com.ixrera.R.id.confirm)
        val cancel = contentView.findViewById<TextView>(com.ixrera.R.id.cancel)
        if (!TextUtils.isEmpty(confirmText)) {
            confirmTextView.text = confirmText
        }
        if(!TextUtils.isEmpty(cancelText)){
            cancel.text = cancelText

        }
        confirmTextView.setOnClickListener {
            onConfirmClicked(it)
        }
        cancel.setOnClickListener {
            onCancelClicked(it)
        }

        contentView.setOnClickListener {
            onRootClicked(it)
        }
        popupWindow?.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        popupWindow?.setOnDismissListener {
            onDismissed()
        }

    }

    fun setCancelListener(cancelListener: View.OnClickListener): ChoosePopupWindow {
        this.cancelListener = cancelListener
        return this
    }


}
