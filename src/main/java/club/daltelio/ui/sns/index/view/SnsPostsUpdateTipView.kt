/*
 * Shows a post-update tip that slides down into place and hides itself two seconds later. Child
 * views are looked up by id once and then served from viewCache.
 */
package club.daltelio.ui.sns.index.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.utils.ThreadUtils
import java.util.concurrent.TimeUnit

class SnsPostsUpdateTipView : FrameLayout {
    private lateinit var viewCache: MutableMap<Int, View?>

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_sns_posts_update_tip, this)
        viewCache = mutableMapOf()
    }

    fun showTip() {
        (getCachedView(R.id.post_update_tip) as TextView).visibility = View.VISIBLE
        (getCachedView(R.id.post_update_tip) as TextView).apply {
            // Starts 100 px above its resting place and moves to 0 over 300 ms; the tip is set to
            // GONE 2000 ms after this call, not after the animation ends.
            translationY = -100f
            animate()
                .setDuration(300)
                .translationY(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
        ThreadUtils.runOnMainThreadDelayed(Runnable {
            (getCachedView(R.id.post_update_tip) as TextView).visibility = View.GONE
        }, 2000, TimeUnit.MILLISECONDS)
    }

    fun getCachedView(id: Int): View? {
        var value = viewCache[id]
        // An id that findViewById cannot resolve is not cached, so it is searched for again on
        // each call.
        if (value == null) {
            value = findViewById(id)
            if (value != null) {
                viewCache[id] = value
            }
        }
        return value
    }
}
