/*
 * Shows a centered, short, image-only like toast, lazily building one Toast kept in file state.
 */
package club.daltelio.ui.sns.common

import android.view.Gravity
import android.widget.ImageView
import android.widget.Toast

import club.daltelio.R
import club.daltelio.baselibrary.BaseApplication

/**
 * Shared, so every call reuses and reshows this one toast.
 */
private var toast: Toast? = null

fun showLikeToast(count: Int) {
    val drawableRes: Int
    // Count 2 picks the second image; any other count, even 1, picks the third.
    when (count) {
        2 -> drawableRes = R.drawable.ic_like_toast_2
        else -> drawableRes = R.drawable.ic_like_toast_3
    }
    if (toast == null) {
        val application = BaseApplication.instance
        toast = Toast(application).also {
            it.setGravity(Gravity.CENTER, 0, 0)
            it.duration = Toast.LENGTH_SHORT
            it.view = ImageView(application)
        }
    }
    (toast!!.view as ImageView).setImageResource(drawableRes)
    toast?.show()
}
