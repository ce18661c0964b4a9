/*
 * Floats heart images up from the bottom centre of a full-size RelativeLayout, each heart running
 * sway, rise, pulse, rotate and fade animations together. startFly takes a pooled heart whose tag
 * is not "show", or creates and adds a new one, and marks it "show" until its AnimatorSet ends.
 * Repeated launches go through one main-looper Handler: runnable reposts itself every interval /
 * autoRate ms, runnableUp every interval / upRate ms, and runnableUpCancel ends a burst. onLayout
 * keeps width and height current, and those sizes set the sway and rise distances.
 */
package com.reactlibrary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.CycleInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

class FlyHeartView : RelativeLayout {
    /**
     * Shared by all three runnables; stop and clearHearts drop every callback queued on it.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Every heart ever created by getHeartView; an entry is reusable while its tag is not "show".
     */
    private var hearts = ArrayList<ImageView>()
    /**
     * Placeholder size until onLayout sees a non-zero width; after that, the view's size in
     * pixels.
     */
    private var width = 200
    private var height = 200.0f
    var duration = 1500L
    /**
     * Heart size in dp: converted to pixels for new hearts, but subtracted as-is from the pixel
     * width and height in the sway and rise ranges.
     */
    private var heartWidth=15.0f
    private var heartHeight=15.0f
    /**
     * With the defaults, auto play repeats every 1400 / 2 = 700 ms and a burst every 1400 / 4 =
     * 350 ms, using Long division.
     */
    var interval: Long = 1400
    var autoPlay = false
    /**
     * Self-reposting loop started by startAutoPlay; it runs until something removes it from
     * mHandler.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            startFly()
            autoPlay=true
            mHandler.postDelayed(this, interval / autoRate)
        }
    }
    var gush = false
    /**
     * Burst loop started by triggerUp; it keeps reposting until runnableUpCancel removes it.
     */
    var runnableUp: Runnable = object : Runnable {
        override fun run() {
            startFly()
            mHandler.postDelayed(this, interval / upRate)
        }
    }
    /**
     * Clearing gush lets the next triggerUp post runnableUp again.
     */
    var runnableUpCancel: Runnable = object : Runnable {
        override fun run() {
            gush = false
            mHandler.removeCallbacks(runnableUp)
        }
    }
    /**
     * Divisors of interval in both loops, so they must stay non-zero.
     */
    @JvmField
    var autoRate = 2
    @JvmField
    var upRate = 4

    constructor(context: Context?) : super(context!!) {
        initLayoutParams()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initLayoutParams()
    }

    /**
     * Both translationX values are one random fraction of the free width minus another; with width
     * 200 and heartWidth 15 (185 free), the start lies in -18.5..37 and the end in -46.25..92.5.
     */
    private fun createSwayAnimator(target: View): Animator {
        val animator = ObjectAnimator.ofFloat(
            target, "translationX", *floatArrayOf(
                ((width - heartWidth) *
                        Math.random()*
                0.2 -
                (width - heartWidth) *  Math.random() * 0.1).toFloat(),
                ((width - heartWidth) *
                        Math.random()*
                0.5 -
                (width - heartWidth) * Math.random() * 0.25).toFloat()
            )
        )
        animator.duration = (duration*1).toLong()
        // A cycle count drawn from 0.5..1.5 makes the heart swing back and forth around that path
        // instead of gliding once.
        animator.interpolator = CycleInterpolator(
            //Random sway frequency
            (0 + 1 * Math.random()).toFloat()+0.5f
        )
        return animator
    }
    private fun initLayoutParams() {
        setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
    /**
     * Rises from half a heart height below the bottom-aligned spot to -height + heartHeight; with
     * height 200 and heartHeight 15, that is 7.5 to -185, speeding up as it goes.
     */
    private fun createFallAnimator(target: View): Animator {
        val fall = ObjectAnimator.ofFloat(target, "translationY",
            0.5f* heartHeight, -height +  heartHeight)
        fall.setDuration(duration)
        fall.interpolator = AccelerateInterpolator()

        return fall
    }
    /**
     * Fades in from 0.3 to 1 over 70% of duration, then out over 30%; at 1500 ms that is 1050 +
     * 450, ending with the rise.
     */
    private fun createFadeAnimator(target: View): Animator {
        val set = AnimatorSet()
        var find = ObjectAnimator.ofFloat(target, "alpha", 0.3f, 1f)
        find.duration = (duration*0.7).toLong()
        find.interpolator = DecelerateInterpolator()
        val hide = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f)
        hide.duration = (duration*0.3).toLong()
        hide.interpolator = AccelerateInterpolator()
        set.play(find).before(hide)

        return set
    }
    /**
     * A reused heart is returned as it is; only a new one gets its size, bottom-centre rules and
     * drawable, and is added both to the pool and as a child.
     */
    private fun getHeartView(): ImageView {
        var view = getImageView()
        if (view == null) {
            view = ImageView(context)
            val size = dpToPx(context, heartWidth)
            val sizeh = dpToPx(context, heartHeight)
            val params = LayoutParams(size, sizeh)
            params.addRule(ALIGN_PARENT_BOTTOM)
            params.addRule(CENTER_HORIZONTAL)
            view.setLayoutParams(params)
            view.setImageResource(R.drawable.ic_heart)

            hearts.add(view)
            addView(view)
        }
        return view
    }
    /**
     * Turns from a random -40..40 degrees to a random -15..15 degrees over the whole flight.
     */
    private fun createRotateAnimator(target: View): Animator {
        val rotate = ObjectAnimator.ofFloat(
            target,
            "rotation",
            *floatArrayOf(
                (80.0 * Math.random() - 40).toFloat(),
                (30.0 * Math.random() - 15).toFloat()
            )
        )
        rotate.setDuration(duration)
        //uniform
        rotate.interpolator = LinearInterpolator()

        return rotate
    }
    /**
     * Grows from 0.5 to 1 over 70% of duration, then shrinks to 0 over 30%, on the same split as
     * the fade.
     */
    private fun createScaleAnimator(target: View): Animator {
        val zoomX = ObjectAnimator.ofFloat(target, "scaleX", 0.5f, 1f)
        val zoomY = ObjectAnimator.ofFloat(target, "scaleY", 0.5f, 1f)
        val enlarge = AnimatorSet()
        enlarge.setDuration((duration*0.7).toLong())
        //uniform
        enlarge.interpolator = LinearInterpolator()
        enlarge.play(zoomX).with(zoomY)

        //shrink
        val shrinkX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0f)
        val shrinkY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0f)
        val shrink = AnimatorSet()
        shrink.setDuration((duration*0.3).toLong())
        //uniform
        shrink.interpolator = LinearInterpolator()
        shrink.play(shrinkX).with(shrinkY)

        //combine
        val set = AnimatorSet()
        set.play(enlarge).before(shrink)

        return set
    }
    // Launches hearts at the faster rate; stops 2 seconds after the last call
    fun triggerUp() {
        // gush keeps a second runnableUp chain from being posted, which would double the burst
        // rate.
        if (!gush) {
            gush = true
            mHandler.post(runnableUp)
        }
        // Removing before reposting leaves one pending cancel, so each call pushes the end back.
        mHandler.removeCallbacks(runnableUpCancel)
        mHandler.postDelayed(runnableUpCancel, 2000)
    }
    /**
     * Applies to hearts created afterwards and to later animation ranges; pooled hearts keep their
     * pixel size.
     */
    fun setHeartSize(
        setHeartWidth: Double,
        setHeartHeight: Double
    ){
        heartWidth= setHeartWidth.toFloat()
        heartHeight= setHeartHeight.toFloat()
    }
    /**
     * Returns the first heart whose tag is "hide" or unset, or null when every heart is in flight.
     */
    fun getImageView(): ImageView? {
        for (heart: ImageView in hearts) {
            if (heart.getTag() != "show") {
                return heart
            }
        }
        return null
    }
    /**
     * Drops every pending runnable and empties the pool list; the heart views remain children, and
     * later launches create new ones.
     */
    fun clearHearts(){
        mHandler.removeCallbacksAndMessages(null)
        autoPlay = false
        gush = false
        hearts.clear()
    }
    fun startAutoPlay() {
        // autoPlay keeps a second auto loop from being started alongside a running one.
        if (!autoPlay) {
            mHandler.post(runnable)
            autoPlay = true
        }
    }
    // Measures and lays out again at the current size
    private val layoutRunnable =
        Runnable {
            // EXACTLY specs measure the children against the current size of this view.
            measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY)
            )
            layout(getLeft(), getTop(), getRight(), getBottom())
        }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Zero width is skipped so the placeholder sizes stay in use until a real layout.
        if (this@FlyHeartView.getWidth() != 0) {
            width = this@FlyHeartView.getWidth()
            height = this@FlyHeartView.getHeight().toFloat()
        }
    }
    override fun requestLayout() {
        super.requestLayout()
        // Each layout request also queues a measure and layout at the current bounds on the UI
        // thread.
        post(layoutRunnable)
    }
    fun startFly() {
        val view = getHeartView()
        //Heart overall animation
        val set = AnimatorSet()
        //1. Heart sways
        set.play(createSwayAnimator(view)) //2. Heart floats up
            .with(createFallAnimator(view))
            //3. The heart pulsates
            .with(createScaleAnimator(view))
            //4.The heart rotates
            .with(createRotateAnimator(view))
            //5. Heart fades in slowly and fades out quickly
            .with(createFadeAnimator(view))
        // The tag is set in the same call as start, so getImageView won't hand out this heart
        // until the end listener marks it "hide".
        set.start()
        //Identified as occupied
        view.setTag("show")
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                //Animation end, heart is marked idle
                view.setTag("hide")
            }
        })
    }

    /**
     * Result is truncated toward zero; for example, 15 dp at density 2.0 gives 30 px.
     */
    fun dpToPx(ctx: Context, dp: Float): Int {
        val r = ctx.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, r.displayMetrics
        ).toInt()
    }

    /**
     * Removes the auto loop, any burst and its pending cancel in one call.
     */
    fun stop() {
        mHandler.removeCallbacksAndMessages(null)
        autoPlay =false
        gush =false
    }
    /**
     * Removes only the auto loop; a burst's runnableUp and runnableUpCancel stay queued.
     */
    fun stopAutoPlay() {
        mHandler.removeCallbacks(runnable)
        autoPlay =false
        gush =false
    }
}
