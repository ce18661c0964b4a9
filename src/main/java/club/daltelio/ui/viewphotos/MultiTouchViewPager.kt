/*
 * A ViewPager that still sees multi-finger events after a child has asked it not to intercept.
 * This lets pinch gestures reach the pager's own handling while single-finger events follow the
 * child's request.
 */
package club.daltelio.ui.viewphotos

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * 支持手势缩放的ViewPager
 */
class MultiTouchViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent.
     */
    private var disallowIntercept: Boolean = false

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The !! throws if a null event arrives.
        if (ev?.pointerCount!! > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(false)
            val handled = super.dispatchTouchEvent(ev)
            // Restores the child's request afterwards, which also sets disallowIntercept back to
            // true through the override below.
            requestDisallowInterceptTouchEvent(true)
            return handled
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    override fun requestDisallowInterceptTouchEvent(disallow: Boolean) {
        disallowIntercept = disallow
        super.requestDisallowInterceptTouchEvent(disallow)
    }
}
