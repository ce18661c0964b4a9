/*
 * Slides a view down by 60 dp and back when the user scrolls or flings inside the coordinator
 * layout. Every event offered for interception goes to a gesture detector, whose callbacks call
 * hideView or showView. The visible flag makes a repeated request a no-op, and the animating flag
 * makes gestures be ignored while an animation runs.
 */
package club.daltelio.ui.sns.index.behavior

import android.animation.Animator
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import club.daltelio.baselibrary.anim.SimpleAnimatorListener
import club.daltelio.baselibrary.utils.ScreenUtils

class PublishBehavior(private val context: Context, private val view: View) : CoordinatorLayout.Behavior<LinearLayout>() {

    /**
     * Set when an animation starts and cleared when it ends or is cancelled.
     */
    private var animating: Boolean = false
    private var visible = true

    private val gestureDetector = GestureDetector(context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                    if (!animating) {
                        // A negative velocity hides the view; zero or a positive velocity shows
                        // it.
                        if (velocityY < 0) {
                            hideView()
                        } else {
                            showView()
                        }
                    }
                    return false
                }

                // distanceY is the previous position minus the current one, so an upward finger
                // movement is positive and hides the view; zero or downward movement shows it.
                override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                    if (!animating) {
                        if (distanceY > 0) {
                            hideView()
                        } else {
                            showView()
                        }
                    }
                    return false
                }
            })

    private fun showView() {
        // visible holds the target state and is set before the animation runs, so a show requested
        // during or after a show returns at once.
        if (visible) return
        visible = true
        animating = true
        view.animate().translationY(0f)
                .apply {
                    setListener(object : SimpleAnimatorListener() {
                        override fun onAnimationCancel(animation: Animator?) {
                            animating = false
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            animating = false
                        }
                    })
                    interpolator = AccelerateDecelerateInterpolator()
                    // Both directions use the same 300 ms ease-in-out timing.
                    duration = 300
                }
                .start()

    }

    private fun hideView() {
        if (!visible) return
        visible = false
        animating = true
        // The offset is 60 dp converted to pixels for the screen; showView moves the view back to
        // 0.
        view.animate().translationY(ScreenUtils.dp2px(context, 60F).toFloat())
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = 300
                    setListener(object : SimpleAnimatorListener() {
                        override fun onAnimationCancel(animation: Animator?) {
                            animating = false
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            animating = false
                        }
                    })
                }
                .start()

    }

    /**
     * This only observes: the detector's result is dropped and the default result is returned.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: LinearLayout, ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    companion object
}
