/*
 * Shows a list of image frames as a rotatable view that the user can swipe, fling and pinch-zoom,
 * with automatic playback. startPlay reorders imgList, requests every URL through Glide into one
 * CustomTarget per URL, and updates a progress bar as bitmaps arrive in urlBitmapMap.
 * finishLoading then reveals the initial frame and starts the timed runnable. startOriginImage may
 * later load originImageURLs, and showOriginImage switches frame lookup to that list. Touch drags,
 * scroller flings in computeScroll and autoplay all move through scrollToFrame, which shares
 * currentIndex, while zoom edits the shared mImageMatrix. releaseResources drops targets, load
 * flags and blurred bitmaps.
 */
package club.daltelio.widget

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.OverScroller
import android.widget.ProgressBar
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.ThreadUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot

class Show3DWeight @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Horizontal and vertical pinch spans for the current and previous touch event; their ratio
     * drives the zoom step.
     */
    var mCurrSpanX = 0f
    var mCurrSpanY = 0f
    var mPrevSpanX = 0f
    var mPrevSpanY = 0f
    /**
     * Event times of the current and previous zoom step.
     */
    var mCurrTime: Long = 0
    var mPrevTime: Long = 0
    /**
     * True while a pinch gesture is in progress; only then does ACTION_MOVE pan and scale the
     * matrix.
     */
    var mInProgress = false
    /**
     * A pinch starts only once the span moves more than this many pixels away from mInitialSpan;
     * it starts at 0.
     */
    var mSpanSlop = 0
    /**
     * Spans below this end a pinch in progress; it starts at 0.
     */
    var mMinSpan = 0
    /**
     * Multiplied by the fit-to-screen-width ratio to give the smallest scale a pinch may reach.
     */
    var minimumZoomScale: Float = 1f
    /**
     * Further enlargement is applied only while getScale is below this value.
     */
    var maximumZoomScale: Float = 10f
    /**
     * Caps how many arrivals the progress bar counts before loading may finish.
     */
    var preloadImageCount: Int = 6
    /**
     * The setter also pushes the value to the inflated image view, so it must not be assigned
     * before initView has run.
     */
    var scaleType = ImageView.ScaleType.FIT_CENTER
        set(value) {
            field = value
            findViewById<SafeImageView>(R.id.image_3d).scaleType = value
        }
    /**
     * Stride used by startPlay to pick the first-pass frames; startPlay divides by it, so it must
     * not be zero.
     */
    var separatedImageCount = 3
    var view3DListener: View3DListener? = null
    var guideAPNGDrawable: APNGDrawable? = null
    /**
     * Keyed by the first URL of imgList; true once every frame of that list has loaded, which lets
     * startPlay skip loading.
     */
    var loadSuccessMap = ArrayMap<Any, Boolean>()
    /**
     * Keyed by the first origin URL; true once every origin URL has loaded.
     */
    var loadOriginSuccessMap = ArrayMap<Any, Boolean>()
    /**
     * One Glide target per URL. A null value means the target was cleared, and loadUrl and
     * startOriginImage treat it as no request.
     */
    var urlCustomTargetMap = ArrayMap<Any?, CustomTarget<Bitmap>?>()
    /**
     * Bitmaps stored by the targets in onResourceReady and removed in onLoadCleared; loadUrl
     * displays only what is here.
     */
    var urlBitmapMap = ArrayMap<Any, Bitmap>()
    var imgList = ArrayList<String>()
    /**
     * Read with the same index as imgList once originReady is set, so it needs at least as many
     * entries.
     */
    var originImageURLs = ArrayList<String>()
    /**
     * When true, loadFrame takes URLs from originImageURLs instead of imgList.
     */
    var originReady = false
    /**
     * imgList reordered by startPlay: every separatedImageCount-th frame first, then the rest.
     */
    var imgListSeparated = ArrayList<String>()
    /**
     * Autoplay handler; stopAutoPlay and startPlay remove everything queued on it.
     */
    var handle = Handler(Looper.getMainLooper())
    var showGuideAnimation = false
    private lateinit var scroller: OverScroller
    /**
     * Index of the shown frame in imgList; wrapFrameIndex changes it in place.
     */
    var currentIndex = 0
    /**
     * Cleared by touch-down and by any nonzero user step; the runnable stops rescheduling once it
     * is false.
     */
    var autoPlay: Boolean = true
    /**
     * Value that startPlay copies back into autoPlay.
     */
    var initAutoPlay: Boolean = true
    /**
     * Seconds between autoplay steps; 0.1 becomes a 100 ms delay.
     */
    var frameInterval: Float = 0.1f
    private var zoomEnable = true
    /**
     * Set false while a pinch scales the image, which stops frame dragging until the finger lifts.
     */
    var canScroll = true
    private var autoReverse = false
    /**
     * Blurred bitmaps made by blurBitmap, kept so releaseResources can recycle them.
     */
    var blurBimap = ArrayList<Bitmap>()
    /**
     * Fraction of a frame left over from the last fling step, carried into the next computeScroll.
     */
    var residueFling: Double = 0.0

    /**
     * True when the user is actively dragging.
     */
    private var dragging = false

    /**
     * The last X position of the most recent down or move event.
     */
    private var lastTouchX = 0

    /**
     * ID of the active pointer. This is used to retain consistency during
     * drags/flings if multiple pointers are used.
     */
    private val invalidPointerId = -1
    /**
     * Holds invalidPointerId when no drag is being tracked.
     */
    private var activePointerId = invalidPointerId

    /**
     * Tracks touch velocity for flings.
     */
    private var velocityTracker: VelocityTracker? = null

    /**
     * Slop, min and max fling velocity come from ViewConfiguration in initView.
     */
    private var touchSlop = 0
    /**
     * Virtual position of the scroller, not the view's scroll offset; scrollY is never changed, so
     * flings stay horizontal.
     */
    private var scrollX = 0
    private var scrollY: Int = 0
    private var minFlingVelocity = 0
    private var maxFlingVelocity = 0
    /**
     * Fraction of a frame left over from the last drag step.
     */
    var residueTouch = 0.0

    /**
     * Focus point of the current pinch and the point already panned to; their difference is the
     * pan applied on the next move.
     */
    var mFocusX = 0f
    var preFocusX = 0f
    var mFocusY = 0f
    var preFocusY = 0f
    /**
     * Frame index shown first; showInitialFrame uses it as an index into imgList.
     */
    var initFrameIndex = 0
    /**
     * Current, previous and starting pinch spans, combined from the X and Y spans with hypot.
     */
    var mCurrSpan = 0f
    var mPrevSpan = 0f
    var mInitialSpan = 0f

    /**
     * Inflates the layout and installs the touch listener; every findViewById call elsewhere
     * depends on this.
     */
    init {
        initView()
    }

    /**
     * Returns the tracker to the system pool; ensureVelocityTracker obtains a fresh one on the
     * next touch.
     */
    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * Copies the bitmap, blurs the copy with the RenderScript blur intrinsic, and records it in
     * blurBimap for later recycling. If any step throws, the input bitmap is returned unblurred
     * and is not recorded.
     */
    private fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
        return try {
            //Create the output bitmap from the bitmap we want to blur
            val outBitmap = Bitmap.createBitmap(bitmap)

            //Instantiate a new Renderscript
            val rs = RenderScript.create(context)

            //Create an Intrinsic Blur Script using the Renderscript
            val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            val allIn = Allocation.createFromBitmap(rs, bitmap)
            val allOut = Allocation.createFromBitmap(rs, outBitmap)

            //Set the radius of the blur: 0 < radius <= 25
            blurScript.setRadius(radius)

            //Perform the Renderscript
            blurScript.setInput(allIn)
            blurScript.forEach(allOut)

            //Copy the final bitmap created by the
            //out Allocation to the outBitmap
            allOut.copyTo(outBitmap)

            //After finishing everything, we destroy
            //the Renderscript.
            rs.destroy()
            // Only blurred copies are tracked, so releaseResources never recycles a bitmap that
            // Glide handed in.
            blurBimap.add(outBitmap)
            outBitmap
        } catch (t: Throwable) {
            bitmap
        }
    }

    /**
     * Returns the existing target for a URL or creates one whose callbacks mirror its bitmap into
     * urlBitmapMap. A cleared target also drops its bitmap from that map. Because clearTarget
     * stores null, a later call builds a new target.
     */
    private fun getOrCreateTarget(url: String): CustomTarget<Bitmap> {
        val get = urlCustomTargetMap.get(url)
        if (get != null) {
            return get
        }
        val target: CustomTarget<Bitmap> = object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
                urlBitmapMap.remove(url)
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?,
            ) {
                urlBitmapMap[url] = resource
            }
        }
        urlCustomTargetMap[url] = target
        return target
    }

    /**
     * Adds the offset to currentIndex and wraps it into the list range by repeated subtraction or
     * addition. With 36 frames, 34 + 5 gives 3, and 1 - 2 gives 35.
     */
    private fun wrapFrameIndex(i: Int): Int {
        currentIndex += i
        while (currentIndex >= imgList.size) {
            currentIndex -= imgList.size
        }
        while (currentIndex < 0) {
            currentIndex += imgList.size
        }
        return currentIndex
    }

    private fun showSlowTip1() {
        findViewById<View>(R.id.tips).visibility = VISIBLE
        (findViewById<View>(R.id.tips_str) as TextView).text =
            context.resources.getString(R.string.slow_3d_1)
    }

    private fun showSlowTip2() {
        findViewById<View>(R.id.tips).visibility = VISIBLE
        (findViewById<View>(R.id.tips_str) as TextView).text =
            context.resources.getString(R.string.slow_3d_2)
    }

    /**
     * Posted on tipHandle by startPlay at 5 s and 7.5 s, and cancelled by finishLoading, so the
     * tips appear only when loading is slow.
     */
    private var slowTip1Runnable: Runnable = Runnable { showSlowTip1() }

    private var slowTip2Runnable: Runnable = Runnable { showSlowTip2() }

    /**
     * Switches to origin frames while keeping the on-screen size. The width of the current bitmap
     * is read first, the frame is reloaded from the origin list, and the matrix is scaled by old
     * width over new width around its translation point. For example, 1000 px to 2000 px gives r =
     * 2 and a 0.5 scale. If the origin bitmap is not cached yet, the drawable does not change and
     * r is 1.
     */
    private fun showOriginImage() {
        originReady = true
        val imageView = findViewById<SafeImageView>(R.id.image_3d)
        if (imageView.drawable is BitmapDrawable) {
            val drawable = imageView.drawable as BitmapDrawable
            val width = drawable.bitmap.width
            loadFrame(currentIndex)
            val r = (imageView.drawable as BitmapDrawable).bitmap.width.toFloat() / width.toFloat()
            mImageMatrix.getValues(values)
            mImageMatrix.postScale(1 / r, 1 / r, values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y])
            centerMatrix()
            imageView.imageMatrix = mImageMatrix
        } else {
            loadFrame(currentIndex)
        }
    }

    /**
     * Hides the tips, progress bar and placeholder, shows the initial frame, and starts autoplay.
     * It can also play the guide animation once. The hidden bar is what stops startPlay's
     * callbacks from calling this twice, and it lets the touch listener accept input.
     */
    private fun finishLoading(isEarlyLoad: Boolean) {
        //显示多久变成缓慢  隐藏缓慢
        tipHandle.removeCallbacksAndMessages(null)
        findViewById<View>(R.id.tips).visibility = GONE

        view3DListener?.onLoadingChanged(false)
        findViewById<View>(R.id.bar).visibility = View.GONE
        findViewById<View>(R.id.placeholder).visibility = INVISIBLE
        showInitialFrame()
        if (autoPlay) {
            // The delay is in milliseconds, so frameInterval 0.1 gives 100.
            handle.postDelayed(runnable, (frameInterval * 1000).toLong())
        }
        if (showGuideAnimation) {
            findViewById<View>(R.id.guide).visibility = VISIBLE
            guideAPNGDrawable = APNGDrawable(AssetStreamLoader(context,
                "guide_3d.png"))
            // After its single pass, the guide hides itself and drops the drawable so it can be
            // garbage collected.
            guideAPNGDrawable?.registerAnimationCallback(object: Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    super.onAnimationEnd(drawable)
                    findViewById<View>(R.id.guide).visibility = GONE
                    guideAPNGDrawable?.stop()
                    findViewById<ImageView>(R.id.guide).setImageDrawable(null)
                    guideAPNGDrawable = null
                }
            })
            findViewById<ImageView>(R.id.guide).setImageDrawable(guideAPNGDrawable)
            findViewById<ImageView>(R.id.guide).isClickable = false
            findViewById<ImageView>(R.id.guide).isFocusableInTouchMode = false
            guideAPNGDrawable?.setLoopLimit(1)
        } else {
            findViewById<View>(R.id.guide).visibility = GONE
        }
    }

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Reads touch thresholds, inflates the layout, raises Glide's memory category, and attaches
     * the gesture handling to the image view.
     */
    private fun initView() {
        scroller = OverScroller(context)
        isFocusable = true
        setWillNotDraw(false)
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        val overscrollDistance = configuration.scaledOverscrollDistance
        val overflingDistance = configuration.scaledOverflingDistance
        LayoutInflater.from(context).inflate(R.layout.show_3d_weight, this)
        Glide.get(context).setMemoryCategory(MemoryCategory.HIGH)
        // Runs two decoders on each event: the frame drag and fling logic first, then pinch-zoom
        // detection when zoom is enabled.
        findViewById<SafeImageView>(R.id.image_3d).setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View?, ev: MotionEvent): Boolean {
                // While the progress bar is visible, touches are not handled here.
                if (findViewById<View>(R.id.bar).visibility == VISIBLE) {
                    return false
                }
                ensureVelocityTracker()
                velocityTracker?.addMovement(ev)
                when (ev.action and MotionEvent.ACTION_MASK) {
                    // A touch that lands during a fling catches it and becomes a drag at once. The
                    // parent is told not to intercept, and the scroller is stopped.
                    MotionEvent.ACTION_DOWN -> {
                        autoPlay = false
                        dragging = !scroller.isFinished
                        if (dragging) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                            residueTouch = 0.0
                        }

                        // Remember where the motion event started
                        if (!scroller.isFinished) {
                            scroller.abortAnimation()
                        }
                        lastTouchX = ev.x.toInt()
                        activePointerId = ev.getPointerId(0)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Events without the tracked pointer are consumed and otherwise ignored.
                        val index = ev.findPointerIndex(activePointerId)
                        if (index == -1) {
                            return true
                        }
                        if (canScroll) {
                            // Scroll to follow the motion event
                            val x = ev.getX(index).toInt()
                            var deltaX = lastTouchX - x
                            val xDiff = abs(deltaX)
                            // && binds tighter than ||, so a drag starts either when a single
                            // movement passes the slop or when several fingers are down with zoom
                            // enabled. The slop is then taken off deltaX so the first step does
                            // not jump.
                            if (!dragging && xDiff > touchSlop || ev.pointerCount > 1 && isZoomEnabled()) {
                                parent?.requestDisallowInterceptTouchEvent(true)
                                dragging = true
                                if (deltaX > 0) {
                                    deltaX -= touchSlop
                                } else {
                                    deltaX += touchSlop
                                }
                            }

                            // Frames move only for one finger or when zoom is disabled; two-finger
                            // moves are left to the zoom code.
                            if (dragging && (ev.pointerCount == 1 || !isZoomEnabled())) {
                                lastTouchX = x
                                // Each 20 px of movement is one frame, and the remainder is
                                // carried forward. deltaX 45 gives 2.25, so 2 frames with 0.25
                                // kept. deltaX -45 gives floor(-2.25) = -3 with 0.75 kept. Moving
                                // the finger left makes deltaX positive and steps forward.
                                val addFlingPassedX = deltaX.toDouble() / 20.0 + residueTouch
                                val i = floor(addFlingPassedX).toInt()
                                scrollToFrame(i, true)
                                residueTouch = addFlingPassedX - i
                                postInvalidateOnAnimation()
                            }
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        if (dragging) {
                            // A cancelled drag ends; the pointer and tracker are reset.
                            if (scroller.springBack(scrollX, scrollY, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0)) {
                                postInvalidateOnAnimation()
                            }
                            activePointerId = invalidPointerId
                            dragging = false
                            recycleVelocityTracker()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Any lift re-enables frame dragging after a pinch.
                        canScroll = true
                        if (dragging) {
                            val velocityTracker = velocityTracker
                            // Velocity is in pixels per second, capped at the maximum fling
                            // velocity.
                            velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val initialVelocity = velocityTracker.getXVelocity(activePointerId).toInt()
                            // The listener receives the finger direction: 1 for rightward, -1 for
                            // leftward, 0 for none.
                            view3DListener?.onFlingDirection(if (initialVelocity == 0) 0 else if (initialVelocity > 0) 1 else -1)


                            if (abs(initialVelocity) > minFlingVelocity) {
                                // The velocity is negated so the scroller's x grows when the
                                // finger moves left, matching the drag direction where deltaX is
                                // last minus current.
                                fling(-initialVelocity)
                            } else {
                                if (scroller.springBack(scrollX, scrollY, 0, Integer.MAX_VALUE, 0, 0)) {
                                    postInvalidateOnAnimation()
                                }
                            }
                            activePointerId = invalidPointerId
                            dragging = false
                            recycleVelocityTracker()
                        }
                    }
                }

                // Scale detection: the focus is the mean pointer position, and the span is twice
                // the mean distance from it. Begin and end follow the span thresholds and pointer
                // changes.
                if (isZoomEnabled()) {
                    val eventTime = ev.eventTime
                    mCurrTime = eventTime
                    val action = ev.actionMasked
                    val count = ev.pointerCount
                    val streamComplete = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL

                    // Be careful about action being ambiguous in the case of ACTION_POINTER_UP;
                    // if there are more pointers down at the end of this event it is not the
                    // end of the stream!
                    if (action == MotionEvent.ACTION_DOWN || streamComplete) {
                        // Reset any scale in progress with the first pointer down or
                        // final pointer up before that.
                        if (mInProgress) {
                            mInProgress = false
                            mInitialSpan = 0f
                        }
                        if (streamComplete) {
                            // On up or cancel, the zoom state is reset and nothing more is
                            // measured.
                            return true
                        }
                    }

                    val configChange = action == MotionEvent.ACTION_DOWN ||
                            action == MotionEvent.ACTION_POINTER_UP ||
                            action == MotionEvent.ACTION_POINTER_DOWN

                    val pointerUp = action == MotionEvent.ACTION_POINTER_UP
                    // On ACTION_POINTER_UP the leaving pointer is excluded, and div counts only
                    // the remaining ones.
                    val skipIndex = if (pointerUp) ev.actionIndex else -1

                    // Determine focal point
                    var sumX = 0f
                    var sumY = 0f
                    val div = if (pointerUp) count - 1 else count
                    run {
                        var i = 0
                        while (i < count) {
                            if (skipIndex != i) {
                                sumX += ev.getX(i)
                                sumY += ev.getY(i)
                            }
                            i++
                        }
                    }
                    val focusX = sumX / div
                    val focusY = sumY / div

                    // Determine average deviation from focal point
                    var devSumX = 0f
                    var devSumY = 0f
                    var i = 0
                    while (i < count) {
                        if (skipIndex != i) {
                            devSumX += abs(ev.getX(i) - focusX)
                            devSumY += abs(ev.getY(i) - focusY)
                        }
                        i++
                    }
                    // Doubling the mean deviation gives the span. Two fingers at x 100 and 300
                    // have focus 200, mean deviation 100, and span 200, which is the distance
                    // between them.
                    val devX = devSumX / div * 2
                    val devY = devSumY / div * 2
                    val spanX = devX
                    val spanY = devY
                    val spanSaved = mInProgress
                    val spanX1 = spanX
                    val spanY1 = spanY
                    val newSpan = hypot(spanX, spanY)

                    // Dispatch begin/end events as needed.
                    mFocusX = focusX
                    mFocusY = focusY
                    // A new finger resets the pan origin so the first pan after it is zero.
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        preFocusX = mFocusX
                        preFocusY = mFocusY
                    }

                    // An active pinch ends when the span falls below mMinSpan or the pointer set
                    // changes, and the final scale is reported.
                    if (mInProgress && (newSpan < mMinSpan || configChange)) {
                        view3DListener?.onZoomChanged(getScale())
                        mInProgress = false
                        mInitialSpan = newSpan
                    }
                    // After a pointer change all spans restart from the new span, so the next
                    // getScaleFactor is 1 instead of a jump.
                    if (configChange) {
                        mCurrSpanX = spanX1
                        mPrevSpanX = mCurrSpanX
                        mCurrSpanY = spanY1
                        mPrevSpanY = mCurrSpanY
                        mCurrSpan = newSpan
                        mPrevSpan = mCurrSpan
                        mInitialSpan = mPrevSpan
                    }

                    var minSpan = mMinSpan
                    // A pinch begins once the span exceeds mMinSpan and has moved beyond mSpanSlop
                    // from its start, or if one was already running.
                    if (!mInProgress && newSpan >= minSpan && (spanSaved || abs(newSpan - mInitialSpan) > mSpanSlop)) {
                        mCurrSpanX = spanX1
                        mPrevSpanX = mCurrSpanX
                        mCurrSpanY = spanY1
                        mPrevSpanY = mCurrSpanY
                        mCurrSpan = newSpan
                        mPrevSpan = mCurrSpan
                        mPrevTime = mCurrTime
                        mInProgress = true
                    }

                    if (action == MotionEvent.ACTION_MOVE) {
                        mCurrSpanX = spanX1
                        mCurrSpanY = spanY1
                        mCurrSpan = newSpan

                        // While pinching, the image is panned by the focus shift and scaled by the
                        // span ratio around the focus. It is then clamped at the fit scale and
                        // re-centred. The image view is switched to MATRIX so the matrix takes
                        // effect.
                        if (mInProgress) {
                            val image_3d = findViewById<SafeImageView>(R.id.image_3d)
                            if (image_3d.drawable == null) {
                                return true
                            }
                            if (image_3d.scaleType != ImageView.ScaleType.MATRIX) {
                                image_3d.scaleType = ImageView.ScaleType.MATRIX
                            }
                            mImageMatrix.postTranslate(mFocusX - preFocusX, mFocusY - preFocusY)
                            preFocusX = mFocusX
                            preFocusY = mFocusY
                            if (getScale() < maximumZoomScale || getScaleFactor() < 1f) {
                                mImageMatrix.postScale(getScaleFactor(), getScaleFactor(), mFocusX, mFocusY)
                            }
                            // drawScale is the fit-to-screen-width ratio that showInitialFrame
                            // uses. For a 1080 px screen and a 540 px bitmap it is 2, so with
                            // minimumZoomScale 1 any scale of 2 or less resets to exactly 2.
                            val drawScale: Float = if (image_3d.drawable is BitmapDrawable) {
                                val drawable = image_3d.drawable as BitmapDrawable
                                ScreenUtils.getScreenWidth().toFloat() / drawable.bitmap.width.toFloat()
                            } else {
                                1f
                            }
                            if (getScale() <= minimumZoomScale * drawScale) {
                                // setScale also drops the translation; centerMatrix below places
                                // the image again.
                                mImageMatrix.setScale(minimumZoomScale * drawScale, minimumZoomScale * drawScale)
                            }
                            canScroll = false
                            centerMatrix()
                            image_3d.imageMatrix = mImageMatrix
                        }

                        // The previous values become the current ones, so each step scales
                        // relative to the last event.
                        mPrevSpanX = mCurrSpanX
                        mPrevSpanY = mCurrSpanY
                        mPrevSpan = mCurrSpan
                        mPrevTime = mCurrTime
                    }
                }
                return true
            }
        })
    }

    fun isZoomEnabled() = zoomEnable

    fun setZoomEnable(zoomEnable: Boolean) {
        this.zoomEnable = zoomEnable
    }

    /**
     * Starts an unbounded horizontal fling on the scroller; computeScroll turns its movement into
     * frame steps.
     */
    fun fling(velocityX: Int) {
        scroller.fling(scrollX, scrollY,
            velocityX, 0,
            Int.MIN_VALUE, Int.MAX_VALUE,
            0, 0,
            0, 0)
        val movingRight = velocityX > 0
        val currentFocused: View = this
        if (currentFocused !== findFocus()) requestFocus(if (movingRight) FOCUS_RIGHT else FOCUS_LEFT)
        postInvalidateOnAnimation()
    }

    /**
     * Loads origin frames only when both lists are non-empty and every normal frame is loaded. If
     * they are already loaded, it shows them at once. It does nothing on low memory or when total
     * RAM is 2 GiB or less.
     */
    fun startOriginImage() {
        if (originImageURLs.size == 0 || imgList.size == 0) {
            return
        }
        val firstUrl = imgList[0]
        if (loadSuccessMap[firstUrl] != true) {
            return
        }
        if (loadOriginSuccessMap[originImageURLs[0]] == true) {
            showOriginImage()
            return
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memInfo)
        if (memInfo.lowMemory) {
            return
        }
        // totalMem is in bytes, so 3221225472 gives 3.0 and loading proceeds. A zero value gives
        // 0.0, which also proceeds.
        val mem1 = if (memInfo.totalMem > 0) (memInfo.totalMem * 1.0 / (1024 * 1024 * 1024)).toDouble() else 0.0
        if (mem1 > 0.0 && mem1 <= 2) {
            return
        }
        var loadSuccessCount = 0
        val totalSize = originImageURLs.size

        val firstOriginUrl = originImageURLs[0]

        for (url in originImageURLs
        ) {
            // URLs that already have a target are not requested again.
            if (urlCustomTargetMap[url] != null) {
                continue
            }
            val activity = findActivity(context)
            if (activity == null || activity.isDestroyed) {
                continue
            }
            Glide.with(context)
                .asBitmap()
                .load(url)
                .override(Target.SIZE_ORIGINAL)
                .addListener(object :
                    RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Only successes are counted, so if any origin URL fails, this request set
                        // never calls showOriginImage.
                        loadSuccessCount++
                        if (loadSuccessCount >= totalSize) {
                            loadOriginSuccessMap[firstOriginUrl] = true
                            showOriginImage()
                        }
                        return false
                    }
                })
                .into(getOrCreateTarget(url))

        }
    }
    /**
     * Shared matrix for the image view; zoom, fit and centring all edit it in place and then
     * reassign it.
     */
    var mImageMatrix = Matrix()
    /**
     * Scratch array for reading matrix values.
     */
    var values = FloatArray(9)

    /**
     * Resets playback and loads every frame of imgList, which must not be empty. If all frames
     * were loaded before, it reports a cache hit and finishes at once. Otherwise requests go out
     * in the reordered sequence, and progress is measured against min(preloadImageCount, size /
     * separatedImageCount). With 36 frames, stride 3 and preload 6, the threshold is 12 and the
     * bar fills over 6 arrivals.
     */
    fun startPlay() {
        scroller.abortAnimation()
        (findViewById<View>(R.id.bar) as ProgressBar).progress = 0
        handle.removeCallbacksAndMessages(null)
        tipHandle.removeCallbacksAndMessages(null)
        // Slow-loading tips appear after 5 s and 7.5 s unless finishLoading cancels them.
        tipHandle.postDelayed(slowTip1Runnable, 5000)
        tipHandle.postDelayed(slowTip2Runnable, 7500)
        originReady = false
        autoPlay = initAutoPlay
        currentIndex = 0
        view3DListener?.onLoadingChanged(true)
        val params = ArrayMap<String, Any>()
        val failedURLs = ArrayList<Any?>()
        if (loadSuccessMap[imgList[0]] == true) {
            params["fromCache"] = true
            params["failedURLs"] = failedURLs
            view3DListener?.onDownloadFinished(params)
            finishLoading(true)
            startOriginImage()
            return
        }
        findViewById<View>(R.id.bar).visibility = VISIBLE
        findViewById<View>(R.id.placeholder).visibility = VISIBLE
        findViewById<SafeImageView>(R.id.image_3d).setImageDrawable(null)
        var loadSuccessCount = 0
        var loadFailCount = 0
        var separatedLoadSuccessCount = 0
        val firstUrl = imgList[0]
        val totalSize = imgList.size
        val initFrameIndex = initFrameIndex
        val totalPreload = preloadImageCount
        val threshold = totalSize / separatedImageCount
        val loadingFrameNumber =
            totalPreload.coerceAtMost(threshold)
        var shouldFinishLoading = false
        params["fromCache"] = true
        imgListSeparated.clear()
        // Evenly spaced frames (0, 3, 6, … for stride 3) are requested first, so a coarse rotation
        // arrives early; the others follow.
        for ((index, str) in imgList.withIndex()) {
            if (index.rem(separatedImageCount) == 0) {
                imgListSeparated.add(str)
            }
        }
        for ((index, str) in imgList.withIndex()) {
            if (index.rem(separatedImageCount) != 0) {
                imgListSeparated.add(str)
            }
        }
        for ((index, url) in imgListSeparated.withIndex()) {
            // Dropping any old target also removes its cached bitmap, so each URL gets a fresh
            // target and a fresh load.
            clearTarget(this, url)
            Glide.with(context.applicationContext)
                .asBitmap()
                .priority(Priority.NORMAL)
                .load(url)
                .override(Target.SIZE_ORIGINAL)
                .addListener(object :
                    RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e1: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Glide does not allow clearing a request from inside its own callback, so
                        // the clear is posted. The null entry then lets loadUrl retry the URL
                        // later.
                        ThreadUtils.runOnMainThreadDelayed(Runnable {
                            clearTarget(this@Show3DWeight, model)
                        }, 1, TimeUnit.MILLISECONDS)
                        loadFailCount++
                        failedURLs.add(model)
                        params["fromCache"] = false

                        // The download report is sent once every URL has either failed or
                        // succeeded.
                        if (loadFailCount + loadSuccessCount == totalSize) {
                            params["failedURLs"] = failedURLs
                            view3DListener?.onDownloadFinished(params)
                        }
                        return false
                    }

                    override fun onResourceReady(
                        resource1: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        loadSuccessCount++
                        if (index == initFrameIndex) {
                            shouldFinishLoading = true
                            // firstUrl was captured when startPlay ran; if imgList has since
                            // changed, callbacks from older requests leave the UI alone.
                            if (firstUrl == imgList[0]) {
                                findViewById<View>(R.id.placeholder).visibility = INVISIBLE
                                // Show a blurred initial frame until loading finishes
                                showInitialFrame()
                                findViewById<SafeImageView>(R.id.image_3d).setImageBitmap(
                                    blurBitmap(context, resource1!!, 18f)
                                )
                            }
                        }
                        if (index < threshold) {
                            separatedLoadSuccessCount++
                        }

                        if (firstUrl == imgList[0]) {
                            // Up to loadingFrameNumber arrivals only advance the bar, so 3 of 6
                            // gives 50. Loading can finish on a later arrival once the first-pass
                            // frames or preloadImageCount frames are in and the preview frame has
                            // arrived. It also finishes when every frame is in. The bar check
                            // prevents a second finishLoading.
                            if (loadSuccessCount <= loadingFrameNumber) {
                                val progress = ((loadSuccessCount.toFloat() / loadingFrameNumber.toFloat()) * 100).toInt()
                                (findViewById<View>(R.id.bar) as ProgressBar).progress =
                                    progress.coerceAtMost(100)
                            } else if ((separatedLoadSuccessCount >= threshold || loadSuccessCount >= totalPreload)
                                && shouldFinishLoading && findViewById<View>(R.id.bar).visibility != GONE
                            ) {
                                finishLoading(false)
                            } else if (loadSuccessCount >= totalSize) {
                                if (findViewById<View>(R.id.bar).visibility != GONE) {
                                    finishLoading(false)
                                }
                            }
                        }
                        if (loadSuccessCount + loadFailCount == totalSize) {
                            // Failures have already set fromCache to false; here only the source
                            // of the load that completes the set is checked.
                            if (dataSource == DataSource.REMOTE && params["fromCache"] == true) {
                                params["fromCache"] = false
                            }
                            params["failedURLs"] = failedURLs
                            view3DListener?.onDownloadFinished(params)
                        }
                        // Once all frames are in, the set is marked loaded for later startPlay
                        // calls and origin loading may begin.
                        if (loadSuccessCount >= totalSize) {
                            loadSuccessMap[firstUrl] = true
                            startOriginImage()
                        }
                        return false
                    }
                })
                .into(getOrCreateTarget(url))

        }
    }

    /**
     * Walks the ContextWrapper chain to the Activity, returning null if there is none.
     */
    private fun findActivity(context: Context): Activity? {
        if (context is Activity) {
            return context
        } else if (context is ContextWrapper) {
            return findActivity(context.baseContext)
        }
        return null
    }

    /**
     * Clears the URL's target through the application context and stores null, which both loadUrl
     * and startOriginImage read as no request.
     */
    private fun clearTarget(weight: Show3DWeight, model: Any?) {
        Glide.with(weight.context.applicationContext)
            .clear(weight.urlCustomTargetMap[model])
        weight.urlCustomTargetMap[model] = null
    }

    /**
     * Kept separate from handle so that stopping autoplay does not cancel the slow tips, and the
     * other way round.
     */
    var tipHandle = Handler(Looper.getMainLooper())

    /**
     * Removes any pending step first so only one self-posting chain runs.
     */
    fun restartAutoPlay() {
        autoPlay = true
        handle.removeCallbacks(runnable)
        handle.postDelayed(runnable, (frameInterval * 1000).toLong())
    }

    //无线循环播放
    var runnable: Runnable = object: Runnable {
        // Steps one frame, backwards when autoReverse is set, and reposts itself. The chain stops
        // once autoPlay is false or the Activity is destroyed, and only restartAutoPlay or
        // finishLoading start it again.
        override fun run() {
            //判断acitivity是否被销毁了
            val activity = findActivity(context)
            if (autoPlay && (activity == null || !activity.isDestroyed)) {
                scrollToFrame(if (isAutoReverse()) -1 else 1, false)
                handle.postDelayed(this, (frameInterval * 1000).toLong())
            }
        }
    }

    fun isAutoReverse() = autoReverse

    fun setAutoReverse(autoReverse: Boolean) {
        this.autoReverse = autoReverse
    }

    /**
     * Jumps to initFrameIndex and fits the image to the screen width. The ratio is screen width
     * over bitmap width, so a 540 px bitmap on a 1080 px screen gets scale 2; if the bitmap is not
     * cached the ratio is 1. The matrix is applied only when the view's scaleType is MATRIX.
     */
    fun showInitialFrame() {
        currentIndex = initFrameIndex
        loadFrame(initFrameIndex)
        findViewById<SafeImageView>(R.id.image_3d).scaleType = scaleType
        val ratio =  if (urlBitmapMap[imgList[initFrameIndex]] != null) {
            ScreenUtils.getScreenWidth().toFloat() / urlBitmapMap[imgList[initFrameIndex]]!!.width.toFloat()
        } else {
            1f
        }
        mImageMatrix.setScale(ratio, ratio)
        centerMatrix()
        findViewById<SafeImageView>(R.id.image_3d).imageMatrix = mImageMatrix
        loadFrame(initFrameIndex)
    }

    /**
     * Converts each scroller move into frames at 200 px per frame, carrying the fraction. toInt
     * truncates toward zero: 450 px gives 2 frames with 0.25 kept, and -450 px gives -2 with -0.25
     * kept.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            val oldX = scrollX
            val oldY = scrollY
            val x = scroller.currX
            val y = scroller.currY
            if (oldX != x || oldY != y) {
                val addFlingPassedX: Double = (x - oldX).toDouble() / 200.0 + residueFling
                val i = addFlingPassedX.toInt()
                scrollToFrame(i, true)
                residueFling = addFlingPassedX - i
            }
            scrollX = x
            // Redraws are requested until the scroller finishes.
            if (!awakenScrollBars()) {
                // Keep on drawing until the animation has finished.
                postInvalidateOnAnimation()
            }
        } else {
            //fling结束
            scrollX = 0
            residueFling = 0.0
        }
    }

    /**
     * Removes every message on handle, including the pending autoplay step.
     */
    fun stopAutoPlay() {
        autoPlay = false
        handle.removeCallbacksAndMessages(null)
    }

    /**
     * Get the current position of the drawable within the image view.
     *
     * @return position of drawable within image view
     */
    fun getMatrixRectF(): RectF {
        // Maps the drawable's intrinsic bounds through mImageMatrix; with no drawable the rect is
        // empty.
        val m = mImageMatrix
        val rect = RectF()
        if (findViewById<SafeImageView>(R.id.image_3d).drawable != null) {
            val drawable = findViewById<SafeImageView>(R.id.image_3d).drawable
            rect[0f, 0f, drawable!!.intrinsicWidth.toFloat()] = drawable.intrinsicHeight.toFloat()
            m.mapRect(rect)
        }
        return rect
    }

    /**
     * Reads only the X scale, which matches the uniform scales that this view applies.
     */
    fun getScale(): Float {
        mImageMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    /**
     * Ratio of the current span to the previous one, for example 220 / 200 = 1.1. It is 1 before
     * any previous span exists.
     */
    fun getScaleFactor(): Float {
        return if (mPrevSpan > 0) mCurrSpan / mPrevSpan else 1f
    }

    /**
     * Only a nonzero user step stops autoplay; a zero step just reloads the current frame.
     */
    fun scrollToFrame(i: Int, shouldStopAutoPlay: Boolean) {
        if (shouldStopAutoPlay && abs(i) > 0) {
            autoPlay = false
        }
        loadFrame(wrapFrameIndex(i))
    }

    /**
     * Chooses the origin or the normal URL for the same index.
     */
    fun loadFrame(wrapFrameIndex: Int) {
        if (originReady) {
            loadUrl(originImageURLs[wrapFrameIndex])
        } else {
            loadUrl(imgList[wrapFrameIndex])
        }
    }

    /**
     * Shows the cached bitmap if present. Otherwise it starts a request only when none is in
     * flight. The arriving bitmap is only stored, so it appears the next time this frame is
     * loaded.
     */
    fun loadUrl(url: String) {
        if (urlBitmapMap[url] != null) {
            findViewById<SafeImageView>(R.id.image_3d).setImageBitmap(urlBitmapMap[url])
        } else {
            if (urlCustomTargetMap[url] == null) {
                Glide.with(context).asBitmap().load(url)
                    .override(Target.SIZE_ORIGINAL)
                    .into(getOrCreateTarget(url))
            }
        }
    }

    /**
     * Per axis, an image at least as large as the view is shifted to close any gap at its edges,
     * and a smaller one is centred. With view width 1000 and rect 100 to 700, deltaX is 500 - 700
     * + 300 = 100, giving 200 to 800.
     */
    fun centerMatrix() {
        val rect = getMatrixRectF()
        val viewWidth = width
        val viewHeight = height
        var deltaX = 0F
        var deltaY = 0F
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right
            }
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top
            }
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom
            }
        }
        if (rect.width() < viewWidth) {
            deltaX = viewWidth / 2f - rect.right + rect.width() / 2f
        }
        if (rect.height() < viewHeight) {
            deltaY = viewHeight / 2f - rect.bottom + rect.height() / 2f
        }
        mImageMatrix.postTranslate(deltaX, deltaY)
    }

    /**
     * Clears every Glide target, which also empties urlBitmapMap through onLoadCleared. It stops
     * autoplay, forgets the load flags so startPlay loads again, and recycles the blurred bitmaps.
     */
    fun releaseResources() {
        urlCustomTargetMap.forEach {
            Glide.with(context.applicationContext).clear(it.value)
        }
        handle.removeCallbacksAndMessages(null)
        urlCustomTargetMap.clear()
        loadSuccessMap.clear()
        loadOriginSuccessMap.clear()
        blurBimap.forEach {
            it.recycle()
        }
        blurBimap.clear()
    }
}
