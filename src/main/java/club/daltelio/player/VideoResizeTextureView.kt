/*
 * Sizes a TextureView so the video keeps its aspect ratio inside the measure specs, then reshapes
 * that size by a display type. setVideoSize and setRotation request a layout only when their value
 * changes. onMeasure reads the stored video size, the parent's measured size and the view's
 * rotation. At 90 or 270 degrees the specs are swapped, and in types 1 and 2 the parent's sizes
 * are swapped too. Type 1 reshapes the video to the parent's ratio before fitting, 2 scales the
 * fitted size to cover the parent, 3 uses the raw video size, and other values keep the fitted
 * size.
 */
package club.daltelio.player

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

class VideoResizeTextureView : TextureView {
    
    // How the video is fitted into the view, 0 by default
    private var displayType = 0
    
    // Video width & Video height
    private var videoWidth = 0
    private var videoHeight = 0
    
    /**
     * Only stores the type and does not request a layout, so a change shows at the next measure
     * pass.
     */
    fun setVideoDisplayType(type: Int) {
        displayType = type
    }
    
    constructor(context: Context) : this(context, null) {}
    
    /**
     * A 0 in either size makes onMeasure skip the ratio fitting and every display type, leaving
     * the getDefaultSize results.
     */
    fun setVideoSize(width: Int, height: Int) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width
            videoHeight = height
            requestLayout()
        }
    }
    
    constructor(context: Context, AttributeSet: AttributeSet?) : super(
        context,
        AttributeSet
    ) {
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var tmpWidth: Int
        var tmpHeight: Int
        // Truncated to Int, so only angles that truncate to exactly 90 or 270 count as rotated;
        // -90 or 450 do not.
        val rotation = getRotation().toInt()
        var mVideoWidth = videoWidth
        var mVideoHeight = videoHeight
        var wSpec = widthMeasureSpec
        var hSpec = heightMeasureSpec
        // The parent must be a View. Its measured size can still be 0 while it measures its
        // children, which is why the branches below check for 0.
        var availableHeight = (parent as View).measuredHeight
        var availableWidth = (parent as View).measuredWidth
        
        // stretch the video to the aspect ratio of the parent
        if (availableWidth != 0 && availableHeight != 0 && mVideoWidth != 0 && mVideoHeight != 0 && displayType == 1) {
            if (rotation == 90 || rotation == 270) {
                tmpWidth = availableWidth
                availableWidth = availableHeight
                availableHeight = tmpWidth
            }
            
            // Gives the video the parent's ratio so the fit below fills the parent. Example: a
            // 1920x1080 video in a 1080x1920 parent gets height 1920*1920/1080 = 3413, using
            // integer division.
            mVideoHeight = mVideoWidth * availableHeight / availableWidth
        }
        // Swapped because the measured width of a view turned 90 degrees appears as its height on
        // screen.
        if (rotation == 90 || rotation == 270) {
            tmpWidth = wSpec
            tmpHeight = hSpec
            wSpec = tmpHeight
            hSpec = tmpWidth
        }
        
        // Fit the video into the measure specs, keeping its aspect ratio
        var width = View.getDefaultSize(mVideoWidth, wSpec)
        var height = View.getDefaultSize(mVideoHeight, hSpec)
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            val widthSpecMode = MeasureSpec.getMode(wSpec)
            val widthSpecSize = MeasureSpec.getSize(wSpec)
            val heightSpecMode = MeasureSpec.getMode(hSpec)
            val heightSpecSize = MeasureSpec.getSize(hSpec)
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize
                height = heightSpecSize
                // Ratios are compared by cross-multiplying, without division. Example: specs
                // 1080x1920 and video 1920x1080 give 3686400 > 1166400, so height = 1080*1080/1920
                // = 607.
                if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight
                } else if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize
                height = width * mVideoHeight / mVideoWidth
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize
                    width = height * mVideoWidth / mVideoHeight
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize
                width = height * mVideoWidth / mVideoHeight
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize
                    height = width * mVideoHeight / mVideoWidth
                }
            } else {
                width = mVideoWidth
                height = mVideoHeight
                // Height is capped first; if the width cap then applies, height is recomputed
                // again, so both bounds hold.
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize
                    width = height * mVideoWidth / mVideoHeight
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize
                    height = width * mVideoHeight / mVideoWidth
                }
            }
        }
        
        // adjust the measured size to the display type
        if (availableHeight != 0 && availableWidth != 0 && mVideoWidth != 0 && mVideoHeight != 0) {
            when (displayType) {
                3 -> {
                    // keep the video's own size
                    width = mVideoWidth
                    height = mVideoHeight
                }
                2 -> {
                    // scale until the parent is covered
                    if (rotation == 90 || rotation == 270) {
                        tmpWidth = availableHeight
                        tmpHeight = availableWidth
                        availableWidth = tmpWidth
                        availableHeight = tmpHeight
                    }
                    
                    // Calculate ratio of video size y/x and container size y/x
                    var viewRatio = mVideoHeight.toDouble() / mVideoWidth
                    var surfaceRatio = availableHeight.toDouble() / availableWidth
                    if (viewRatio > surfaceRatio) {
                        height = (availableWidth.toDouble() / width * height).toInt()
                        width = availableWidth
                    } else if (viewRatio < surfaceRatio) {
                        width = (availableHeight.toDouble() / height * width).toInt()
                        height = availableHeight
                    }
                }
            }
        }
        setMeasuredDimension(width, height)
    }
    
    /**
     * Re-measures because onMeasure swaps specs at 90 and 270 degrees; setting the same angle
     * again does nothing.
     */
    override fun setRotation(rotation: Float) {
        if (rotation != getRotation()) {
            super.setRotation(rotation)
            requestLayout()
        }
    }
    
    companion object
}
