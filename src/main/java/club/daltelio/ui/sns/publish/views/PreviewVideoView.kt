/*
 * Shows a full-screen video preview inside the inflated container and lets the user close it by
 * tapping or by dragging sideways. play stores the video info and hide callback, then creates a
 * new resize texture view in MediaPlayerManager. It attaches that view to the container, sized to
 * the video when both dimensions are known, and sets the data source last. Touch handling carries
 * touchStartX and scale from ACTION_DOWN through MOVE to UP. A drag shrinks the first child, and
 * release either calls the hide callback or animates the child back. stopPreview releases the
 * player, empties the container and hides this view.
 */
package club.daltelio.ui.sns.publish.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.get
import butterknife.BindView
import butterknife.ButterKnife
import club.daltelio.R
import club.daltelio.player.MediaPlayerManager
import club.daltelio.player.VideoResizeTextureView
import club.daltelio.ui.video.model.VideoInfo

class PreviewVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    // 点击隐藏
    private var hideCallback: (() -> Unit)? = null
    private var touchStartX = 0f

    /**
     * Every touch event is fed to this detector from onTouchEvent, so a single tap also calls the
     * hide callback alongside the drag handling.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            invokeHideCallback()
            return super.onSingleTapUp(e)
        }
    })

    @BindView(R.id.layout)
    @JvmField
    var layout: FrameLayout? = null

    private fun getLayoutId(): Int {
        return R.layout.preview_video_view
    }

    private var videoInfo: VideoInfo? = null

    /**
     * Inflating and binding at construction fills the layout field before play or any touch
     * handling reads it.
     */
    init {
        inflateAndBind()
    }

    /**
     * Animates the first child back to scale 1 over 200 ms and sets the container background to
     * black. If the container has no children, only the background changes.
     */
    private fun resetScale() {
        // 恢复初始大小和背景
        var childView: View? = null
        layout?.let {
            val count = it.childCount
            childView = if (count > 0) {
                it.get(0)
            } else null

            // 回到原点
            val animator = childView?.animate()?.scaleX(1f)?.scaleY(1f)
            it.setBackgroundColor(resources.getColor(R.color.black))
            animator?.duration = 200
        }
    }


    /**
     * Last accepted drag scale, kept between 0.2 and 1.0 by onTouchEvent. ACTION_UP compares it
     * with 0.7.
     */
    private var scale = 1.0f
    private fun invokeHideCallback() {
        hideCallback?.invoke()
    }

    private fun addPlayerView() {
        layout?.removeAllViews()
        // -1 is MATCH_PARENT for both width and height, and the view is centred in the container.
        val params = LayoutParams(-1, -1, Gravity.CENTER)
        val textureView = MediaPlayerManager.textureView
        if (videoInfo?.width != null && videoInfo?.height != null) {
            textureView?.setVideoSize(videoInfo?.width!!, videoInfo?.height!!)
        }
        layout?.addView(textureView, params)
    }

    private fun initPlayer() {
        // texture view
        MediaPlayerManager.textureView = VideoResizeTextureView(context)
        // The manager object itself receives the surface callbacks of the new texture view.
        MediaPlayerManager.textureView!!.surfaceTextureListener = MediaPlayerManager
    }

    private fun inflateAndBind() {
        inflate(context, getLayoutId(), this)
        ButterKnife.bind(this, this)
    }

    fun stopPreview() {
        MediaPlayerManager.release()
        layout?.removeAllViews()
        visibility = View.GONE
    }

    fun play(videoInfo: VideoInfo, hide: () -> Unit) {
        this.videoInfo = videoInfo
        hideCallback = hide
        initPlayer()
        addPlayerView()
        // The data source is set only after the new texture view and its listener are in place and
        // attached.
        MediaPlayerManager.dataSource = videoInfo.path
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.rawX
                val touchStartY = event.rawY
            }
            // Example: with a container 1000 px wide, a 400 px drag to the right gives 1 -
            // 400/1000 = 0.6, which is accepted. A drag to the left makes newScale above 1, and a
            // 900 px drag gives 0.1. Both are rejected, so scale keeps its last value.
            MotionEvent.ACTION_MOVE -> {
                val diffX = event.rawX - touchStartX
                val count = layout?.childCount ?: 0
                // If the container width is zero, the float division gives an infinite or NaN
                // value, which fails the range check below.
                val newScale = 1 - diffX / layout!!.width
                if (newScale in 0.2..1.0) {
                    scale = newScale
                    if (count > 0) {
                        layout!!.setBackgroundColor(resources.getColor(R.color.color_80000000))
                        val childView = layout!!.get(0)
                        childView.scaleX = scale
                        childView.scaleY = scale
                    }
                }
            }
            // Example: releasing at scale 0.6 calls the hide callback, while releasing at 0.8
            // animates back to full size.
            MotionEvent.ACTION_UP -> {
                if (scale < 0.7) {
                    invokeHideCallback()
                    // 关闭预览
                } else {
                    // 恢复初始状态
                    resetScale()
                }

            }
        }
        // Returning true claims the gesture, so the MOVE and UP events that follow ACTION_DOWN
        // keep arriving here.
        return true
    }
}
