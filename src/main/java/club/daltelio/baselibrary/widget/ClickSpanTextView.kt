/*
 * Pairs a TextView with a movement method that reports span hits through linkHit. onTouchEvent
 * clears the flag and lets the movement method handle the event. With LocalLinkMovementMethod it
 * then returns only whether a span was hit, so touches on plain text are not consumed and reach
 * the parent.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose clickable spans react to taps while a tap elsewhere in the text is left to the
 * parent (for example a list row's own click), when it uses LocalLinkMovementMethod.
 */
open class ClickSpanTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Set by LocalLinkMovementMethod during super.onTouchEvent and read right after it, so it
     * holds only for the current event.
     */
    internal var linkHit = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        linkHit = false
        val handled = super.onTouchEvent(event)
        // With any other movement method, the TextView's own result is returned.
        return if (movementMethod is LocalLinkMovementMethod) linkHit else handled
    }

    /**
     * Runs a ClickableSpan under the finger on release and reports whether the touch hit one.
     */
    class LocalLinkMovementMethod : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            val action = event.action
            // Only down and up are located against spans; every other action goes straight to
            // Touch for scrolling.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts to text-layout coordinates by removing padding and adding scroll, e.g.
                // x 50 with 10 px left padding and no scroll gives 40.
                val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
                val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
                val layout = widget.layout ?: return false
                val line = layout.getLineForVertical(y)
                val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
                if (links.isNotEmpty()) {
                    if (action == MotionEvent.ACTION_UP) {
                        // On up the span is clicked and on down it is selected, which highlights
                        // it. Only the first span found at the offset is used.
                        links[0].onClick(widget)
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                    }
                    (widget as? ClickSpanTextView)?.linkHit = true
                    return true
                }
                // A miss clears any selection left by an earlier down.
                Selection.removeSelection(buffer)
            }
            return Touch.onTouchEvent(widget, buffer, event)
        }

        companion object {
            /**
             * Created on the first call, without locking. The method keeps no per-view state, so
             * one instance serves every view.
             */
            private var instance: LocalLinkMovementMethod? = null

            @JvmStatic
            fun getInstance(): LocalLinkMovementMethod {
                return instance ?: LocalLinkMovementMethod().also { instance = it }
            }
        }
    }
}
