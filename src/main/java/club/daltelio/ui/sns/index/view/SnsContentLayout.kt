/*
 * Acts as a touch layer over an SNS post, turning a double tap into a like and replaying single
 * taps as clicks on the children under the touch point. Every touch event goes only to a
 * GestureDetector. A single tap is held for 200 ms and dropped if a double tap sets isDoubleTapped
 * in the meantime. A like notifies the listener and inflates sns_liked once, then hides it. 150 ms
 * later it plays like_animation, which makes the view visible at the start and gone at the end.
 */
package club.daltelio.ui.sns.index.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import club.daltelio.R
import club.daltelio.ui.sns.index.viewholders.ISnsContentLayoutListener
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SnsContentLayout : FrameLayout {

    private var lastTapEvent: MotionEvent? = null
    private val gestureDetector: GestureDetector

    private var listener: ISnsContentLayoutListener? = null

    private var likedView: View? = null
    /**
     * Set by a double tap and read by the delayed single-tap task, which resets it to false after
     * each check.
     */
    private var isDoubleTapped: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                isDoubleTapped = true
                showLikedAndNotify()
                return true
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                lastTapEvent = e
                // Delay the click dispatch so a following double tap can cancel it
                AndroidSchedulers.mainThread().scheduleDirect({
                    if (!isDoubleTapped) {
                        dispatchClicks(this@SnsContentLayout, e)
                    }
                    isDoubleTapped = false
                }, 200, TimeUnit.MILLISECONDS)

                return super.onSingleTapUp(e)
            }
        })
    }

    private fun isTouchWithin(view: View, event: MotionEvent?): Boolean {
        if (event == null) return false
        val location = IntArray(2).apply {
            this[0] = 0
            this[1] = 0
        }
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        // Compares raw screen coordinates with the view's on-screen bounds, edges included; for
        // example, a view at x 100 with width 50 accepts rawX from 100 to 150.
        return !(event.rawX < x || event.rawX > x + view.width || event.rawY < y || event.rawY > y + view.height)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true for every event without calling super means children never get touches
        // directly; they receive clicks only through dispatchClicks.
        gestureDetector.onTouchEvent(ev)
        return true
    }

    private fun showLikedAndNotify() {
        ensureLikedView()
        listener?.onLikeBtnClicked(true)
    }

    private fun dispatchClicks(vg: ViewGroup, event: MotionEvent?) {
        // Walks the whole child tree depth first and clicks every view that both contains the tap
        // and has a click listener, so one tap can click nested or overlapping views together.
        for (index in 0 until vg.childCount) {
            val child = vg.getChildAt(index)
            if (isTouchWithin(child, event)) {
                if (child.hasOnClickListeners()) {
                    child.performClick()
                }
            }
            if (child is ViewGroup) {
                dispatchClicks(child, event)
            }
        }
    }

    private fun startLikeAnimation() {
        val anim = AnimationUtils.loadAnimation(context, R.anim.like_animation)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                this@SnsContentLayout.likedView?.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
                this@SnsContentLayout.likedView?.visibility = View.VISIBLE
            }
        })

        likedView?.startAnimation(anim)
    }

    private fun ensureLikedView() {
        if (likedView == null) {
            likedView = LayoutInflater.from(context).inflate(R.layout.sns_liked, this, false).also {
                this.addView(it)
            }
        }
        likedView?.visibility = View.INVISIBLE
        AndroidSchedulers.mainThread().scheduleDirect({ startLikeAnimation() }, 150, TimeUnit.MILLISECONDS)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        likedView?.clearAnimation()
        likedView?.visibility = View.GONE
    }

    fun hideLikedView() {
        likedView?.visibility = View.GONE
    }

    fun setSnsViewListener(listener: ISnsContentLayoutListener) {
        this.listener = listener
    }
}
