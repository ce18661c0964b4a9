/*
 * Detects double taps and plays a heart burst where the finger is, while single taps go to a
 * listener after a delay. onTouchEvent keeps the uptimes of the last three DOWN/UP events; if the
 * oldest is within 500 ms, it cancels any pending single tap, takes a heart from acquireHeart and
 * plays a scale, rotate, rise and fade set, and on a DOWN sends "onPlayControlDoubleClick" to
 * React Native for rnRootView's id. Otherwise an UP queues singleTapWhat on GestureHandler for 400
 * ms, which then calls singleTapListener. Hearts are pooled and marked free or busy by a
 * "hide"/"show" tag.
 */
package com.reactlibrary.playerlib.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.reactlibrary.R

import java.util.Random

class LikeLoveView : RelativeLayout {
    /**
     * Runs on the main looper and handles only the singleTapWhat message.
     */
    private var handler: Handler? = null
    var themedReactContext: ReactContext? = null
    var mContext: Context? = null
    var singleTapListener: OnClickListener? = null
    var rnRootView: View? = null
    lateinit var gestureDetector : GestureDetector
    private var hearts = ArrayList<ImageView>()
    /**
     * Uptimes of the last three DOWN/UP events, oldest first; all start at zero.
     */
    private val timestamps = LongArray(3)
    /**
     * Tilt angles in degrees; each heart gets one picked at random.
     */
    var num = floatArrayOf(-35f, -25f, 0f, 25f, 35f)
    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }


    /**
     * Pre-creates 40 hearts so the first double taps reuse pooled views instead of adding
     * children.
     */
    fun init() {
        mContext = context
        handler = GestureHandler(Looper.getMainLooper())
        for (i in 1..40) {
            createHeart()
        }
    }

    //生成heart组件
    private fun createHeart(): ImageView {
        // Each heart is 300x300 px with no placement rules, so translations are from the top-left;
        // zero scale hides it and "hide" marks it free.
        val heart: ImageView = ImageView(context)
        val layoutParams = LayoutParams(300, 300)
        heart.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_home_like_after))
        heart.setLayoutParams(layoutParams)
        heart.scaleY = 0f
        heart.scaleX = 0f
        heart.tag = "hide"
        this.addView(heart)
        hearts.add(heart)
        return heart
    }
    /**
     * All of these animators play together in one set, so delay counts from the start of the whole
     * set.
     */
    fun createPropertyAnimator(
        view: View, propertyName: String, from: Float, to: Float
        , duraiton: Long, delay: Long,
    ): ObjectAnimator {
        val set = ObjectAnimator.ofFloat(view, propertyName, from, to)
        set.interpolator = LinearInterpolator()
        set.startDelay = delay
        set.duration = duraiton
        return set
    }

    fun createTranslateYAnimator(
        view: View, from: Float, to: Float,
        duration: Long, delay: Long,
    ): ObjectAnimator {
        val set = ObjectAnimator.ofFloat(view, "translationY", from, to)
        set.interpolator = LinearInterpolator()
        set.startDelay = delay
        set.duration = duration
        return set
    }
    fun createRotateAnimator(
        view: View, duration: Long, delay: Long, vararg values: Float
    ): ObjectAnimator {
        // With duration 0 the chosen angle is applied at once; the lambda interpolates linearly.
        val set = ObjectAnimator.ofFloat(view, "rotation", *values)
        set.duration = duration
        set.startDelay = delay
        set.interpolator = Interpolator { x -> x }
        return set
    }

    fun createAlphaAnimator(
        view: View, from: Float, to: Float,
        duration: Long, delay: Long,
    ): ObjectAnimator {
        val set = ObjectAnimator.ofFloat(view, "alpha", from, to)
        set.interpolator = LinearInterpolator()
        set.startDelay = delay
        set.duration = duration
        return set
    }

    /**
     * Pending single taps are dropped and the pool list is emptied; existing views stay children,
     * so acquireHeart then creates new hearts.
     */
    fun reset() {
        handler?.removeCallbacksAndMessages(null)
        hearts.clear()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Other actions are consumed without touching timestamps, so only DOWN and UP count toward
        // a double tap.
        if (event.action != MotionEvent.ACTION_UP
            && event.action != MotionEvent.ACTION_DOWN
        ) {
            return true
        }
        // Shifts left and appends, e.g. [a, b, c] becomes [b, c, now].
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.size - 1)
        timestamps[timestamps.size - 1] = SystemClock.uptimeMillis()
        // For DOWN1, UP1, DOWN2 within 500 ms, DOWN2 sees DOWN1 as oldest and fires; UP2 then sees
        // UP1 and fires again.
        if (timestamps[0] >= SystemClock.uptimeMillis() - 500) { //触发双击动画
            // Cancelling here keeps the first tap of a double tap from also reaching
            // singleTapListener.
            handler?.removeMessages(singleTapWhat)

            val heart = acquireHeart(event)

            val set = AnimatorSet()
            // Timeline: 0–100 ms scale 2→0.9 and alpha 0→1 at a fixed tilt; 150–200 ms scale
            // 0.9→1; from 400 ms it rises 600 px over 800 ms, fades over 300 ms and scales 1→3
            // over 700 ms, so the set ends at 1200 ms.
            val scaleX1 =
                createPropertyAnimator(heart, "scaleX", 2F, 0.9f, 100, 0)
            val scaleY1 =
                createPropertyAnimator(heart, "scaleY", 2F, 0.9f, 100, 0)
            val rotate1 =
                createRotateAnimator(heart, 0, 0, num[Random().nextInt(num.size)])
            val alpha1 = createAlphaAnimator(heart, 0f, 1f, 100, 0)
            val scaleX2 =
                createPropertyAnimator(heart, "scaleX", 0.9f, 1f, 50, 150)
            val scaleY2 =
                createPropertyAnimator(heart, "scaleY", 0.9f, 1f, 50, 150)
            val transY2 =
                createTranslateYAnimator(
                    heart, heart.translationY,
                    heart.translationY - 600, 800, 400
                )
            val alpha2 = createAlphaAnimator(heart, 1f, 0f, 300, 400)
            val scaleX3 =
                createPropertyAnimator(heart, "scaleX", 1f, 3f, 700, 400)
            val scaleY3 =
                createPropertyAnimator(heart, "scaleY", 1f, 3f, 700, 400)
            val animatorSet = set.play(scaleX1).with(scaleY1).with(rotate1)
                .with(alpha1).with(scaleX2).with(scaleY2)
            animatorSet.with(transY2).with(alpha2).with(scaleX3).with(scaleY3)

            set.start()
            // Resetting the tag when the whole set ends returns the heart to the pool.
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    //动画结束，heart标识为空闲
                    heart.tag = "hide"
                }
            })
            var fromStart = false
            // Only the DOWN of a double tap emits the JS event, so the following UP adds a heart
            // but no second event.
            if (event.action == MotionEvent.ACTION_DOWN) {
                fromStart = true
            }
            if (fromStart) {
                rnRootView?.let { root ->
                    themedReactContext?.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(
                        root.id, "onPlayControlDoubleClick", Arguments.createMap()
                    )
                }
            }
        } else {
            // Any DOWN or UP while a single tap is pending cancels it; with none pending, only an
            // UP queues one.
            if (handler?.hasMessages(singleTapWhat) == true) {

                handler?.removeMessages(singleTapWhat)
            } else if ( event.action == MotionEvent.ACTION_UP) {
                handler?.sendEmptyMessageDelayed(singleTapWhat,400)
            }
        }
        return true
    }

    /**
     * Offsets of 150 and 300 put the 300x300 heart's horizontal centre and bottom edge at the
     * touch point; a reused heart has alpha, scale, rotation and visibility from its last run
     * reset. If all are busy, a new heart is made and keeps createHeart's zero scale until the
     * animators change it.
     */
    fun acquireHeart(
        event: MotionEvent
    ): ImageView {
        for (heart in hearts) {
            if (heart.tag == "hide") {
                heart.translationX = event.x - 150
                heart.translationY = event.y - 300
                heart.setAlpha(1f)
                heart.scaleX = 1f
                heart.scaleY = 1f
                heart.rotation = 0f
                heart.visibility = VISIBLE
                heart.tag = "show"
                return heart
            }
        }
        val heart = createHeart()
        heart.translationX = event.x - 150
        heart.translationY = event.y - 300
        heart.tag = "show"
        return heart
    }

    /**
     * Inner so that it can pass the enclosing view to singleTapListener.
     */
    inner class GestureHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == getSingleTapWhat()) {
                singleTapListener?.onClick(this@LikeLoveView)
            }
        }
    }
    companion object {
        /**
         * Message code shared by onTouchEvent and GestureHandler.
         */
        private val singleTapWhat = 3
        fun getSingleTapWhat(): Int {return singleTapWhat}
    }
}
