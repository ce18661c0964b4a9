/*
 * Shows a full-screen popup with the title and content of a CharmWindowResponse, placed at the
 * bottom of the activity's decor view. One PopupWindow reference is kept so that a call made while
 * it is still showing is ignored, and a tap anywhere on the inflated view dismisses it.
 */
package club.daltelio.ui.sns.index.popups

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import club.daltelio.R
import club.daltelio.ui.sns.index.model.CharmWindowResponse

class CharmPopupDialog(private var activity: Activity) {

    private var popupWindow: PopupWindow? = null

    fun showCharmPopup(popup: CharmWindowResponse) {
        val popupWindow = popupWindow

        // Returns early while a popup is visible, so repeated calls never stack windows; after a
        // dismissal, the next call builds a new window.
        if (popupWindow != null && popupWindow.isShowing) {
            return
        }

        val popView = LayoutInflater.from(activity).inflate(R.layout.popup_charm, null)

        popView.findViewById<TextView>(R.id.title).text = popup.window?.title

        popView.findViewById<TextView>(R.id.content).text = popup.window?.content

        popView.setOnClickListener {
            this.popupWindow?.dismiss()
        }

        this.popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        this.popupWindow?.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)

        this.popupWindow?.setOnDismissListener {
            this.popupWindow?.dismiss()
        }
    }
}
