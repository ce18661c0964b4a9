/*
 * Image view whose drawing failures are recorded and swallowed instead of propagating, so one
 * failed draw is reported rather than thrown.
 */
package club.daltelio.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import club.daltelio.baselibrary.exception.Crashlytics

class SafeImageView : AppCompatImageView {
    /**
     * A null context throws here through the !! operator.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Throwable) {
            Crashlytics.recordException(e)
        }
    }
}
