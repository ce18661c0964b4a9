/*
 * Shows a captcha image with a spinning refresh icon, both from the view_captcha layout that every
 * constructor inflates into this LinearLayout. A caller starts the spin when a load begins. It
 * ends the spin by passing the image to setCaptchaBitmap or by calling showLoadFailed, and both
 * stop the animation. Child views are fetched through an id-keyed cache, so repeated calls skip
 * findViewById.
 */
package club.daltelio.ui.login.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import club.daltelio.R
import club.daltelio.widget.IconFontTextView

/**
 * 验证码视图
 */
class CaptchaView : LinearLayout {

    /**
     * Maps a view id to the child found for it; only non-null lookups are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_captcha, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_captcha, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_captcha, this, true)
    }

    fun showLoadFailed() {
        (getCachedView(R.id.captcha) as ImageView).setImageDrawable(
            context.resources.getDrawable(
                R.drawable.ic_captcha_load_failed
            )
        )
        stopRefreshAnimation()
    }

    fun startRefreshAnimation() {
        // Full turn around the view's own centre (0.5f, 0.5f relative to self). At 800 ms per
        // turn, linear and repeating without end, it spins at a steady rate until
        // stopRefreshAnimation clears it.
        val animation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = 800
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        (getCachedView(R.id.captcha_refresh) as IconFontTextView).startAnimation(animation)
    }

    fun stopRefreshAnimation() {
        (getCachedView(R.id.captcha_refresh) as IconFontTextView).clearAnimation()
    }

    fun setCaptchaBitmap(bitmap: Bitmap) {
        (getCachedView(R.id.captcha) as ImageView).setImageBitmap(bitmap)
        stopRefreshAnimation()
    }

    private fun getCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            // A missing id is not cached, so a later call searches the view tree again.
            if (cachedView == null) return null
            viewCache[id] = cachedView
        }
        return cachedView
    }
}
