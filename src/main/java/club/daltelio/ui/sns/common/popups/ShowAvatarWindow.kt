/*
 * Shows an avatar image in a full-screen popup at the bottom of the activity's decor view. The
 * image is loaded through ImageUtils, which is passed the default avatar drawable. A tap anywhere
 * on the popup's root view dismisses it.
 */
package club.daltelio.ui.sns.common.popups

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import club.daltelio.R
import club.daltelio.fresco.view.SquareFrescoImageView
import club.daltelio.utils.ImageUtils

class ShowAvatarWindow(context: Activity) {
    private val activity=context
    private var popupWindow: PopupWindow? = null


    private fun onDismissed() {
        popupWindow?.dismiss()
    }

    private fun onRootClicked(v: View?) {
        popupWindow?.dismiss()
    }

    /**
     * An empty avatar string shows nothing. Otherwise each call creates a new popup and replaces
     * the stored one, which the dismiss helpers then act on.
     */
    fun show(avatar: String) {
        if (TextUtils.isEmpty(avatar)) {
            return
        }
        val contentView = LayoutInflater.from(activity).inflate(R.layout.sns_show_avatar_window, null)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val avatarView = contentView.findViewById<SquareFrescoImageView>(R.id.avatar)
        ImageUtils.loadImage(avatarView,avatar,false,R.drawable.ic_default_avatar)

        popupWindow?.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        popupWindow?.setOnDismissListener {
            onDismissed()
        }
        contentView.setOnClickListener {
            onRootClicked(it)
        }
    }


}
