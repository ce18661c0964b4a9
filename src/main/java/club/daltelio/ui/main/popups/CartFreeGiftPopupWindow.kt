/*
 * Shows a free-gift popup of fixed height just above a bottom menu layout, placed across by the
 * menu's tab count. show inflates the content, optionally loads and animates the gift image, and
 * then positions the window. Dismissal runs the caller's callback through the dismiss listener,
 * whether it comes from dismiss or six seconds after dismissAfterDelay.
 */
package club.daltelio.ui.main.popups

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.PopupWindow

import club.daltelio.R
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.main.model.FreeGiftShowData
import club.daltelio.utils.ImageUtils
import club.daltelio.widget.ClubMenuLinearLayout

import java.util.concurrent.TimeUnit

class CartFreeGiftPopupWindow(private val activity: Activity) {

    private var popupWindow: PopupWindow? = null

    /**
     * Window height, also used to lift the popup above the menu.
     */
    private var popupHeight: Int = DensityUtils.dipToPx(activity, 82f)

    /**
     * Moves the popup down by this much, so it overlaps the top of the menu.
     */
    private var offsetY: Int = DensityUtils.dipToPx(activity, 15f)

    private fun runCallback(callback: () -> Unit) {
        callback()
    }

    private fun showAtLayout(layout: ClubMenuLinearLayout) {
        val screenWidth = ScreenUtils.getScreenWidth()
        // With a 1080-pixel screen, 5 tabs give x = 216 and 4 tabs give x = 135; any other count
        // keeps x at 0.
        val posX: Int = when (layout.tabSize) {
            5 -> {
                screenWidth / 5 * 1
            }
            4 -> {
                screenWidth / 8
            }
            else -> {
                0
            }
        }

        // When popupWindow is null this is null, not false, so nothing is shown before show has
        // run.
        if (popupWindow?.isShowing == false) {
            val location = IntArray(2)
            layout.getLocationInWindow(location)
            // At density 3, a menu top at y 1800 with 82dp = 246px and 15dp = 45px gives a window
            // top of 1599.
            popupWindow?.showAtLocation(layout, Gravity.TOP, posX, location[1] - popupHeight + offsetY)
        }
    }

    fun show(view: IBaseView?, viewParent: ClubMenuLinearLayout, freeGiftShowData: FreeGiftShowData, dismissCallback: () -> Unit) {
        val contentView: View = LayoutInflater.from(activity).inflate(R.layout.popup_window_free_gift, null)
        popupWindow = PopupWindow(contentView)
        popupWindow?.height = popupHeight
        popupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow?.update()
        popupWindow?.setOnDismissListener {
            runCallback(dismissCallback)
        }

        // Without a pop image URL, no image is loaded and nothing is animated.
        if (StringUtils.isNotEmpty(freeGiftShowData.popImageUrl)) {
            contentView.findViewById<ImageView>(R.id.imageView)!!.apply {
                ImageUtils.loadImageWithPlaceholder(this, freeGiftShowData.popImageUrl, R.drawable.free_gift)
                val animation = AnimationUtils.loadAnimation(activity, R.anim.cart_free_gitt_window) as TranslateAnimation
                contentView.findViewById<ImageView>(R.id.imageView)!!.startAnimation(animation)
            }
        }
        showAtLayout(viewParent)
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    fun dismissAfterDelay() {
        ThreadUtils.runOnMainThreadDelayed({
            dismissWindow(this)
        }, 6000L, TimeUnit.MILLISECONDS)
    }

    private fun dismissWindow(window: CartFreeGiftPopupWindow) {
        window.dismiss()
    }

}
