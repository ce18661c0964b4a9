/*
 * Default error page: a ConstraintLayout that inflates the error layout into itself and sets the
 * error background colour in every constructor. show and hide switch visibility between VISIBLE
 * and GONE. refreshButton resolves the retry view through a per-instance cache keyed by resource
 * id.
 */
package com.yy.android.webapp.container.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.yy.android.webapp.R

class YYWADefaultContainerErrorPage : ConstraintLayout, IYYWebAppContainerErrorPage {

    override val refreshButton: View?
        get() {
            return findCachedView(R.id.mxHybridWebErrorRefresh) as TextView?
        }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.mxwa_layout_web_error, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.mxwa_error_bg_color))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.mxwa_layout_web_error, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.mxwa_error_bg_color))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.mxwa_layout_web_error, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.mxwa_error_bg_color))
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = View.GONE
    }

    /**
     * Created on the first lookup and then reused; it maps resource ids to child views.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Checks the map first, then falls back to findViewById and stores the result. An id absent
     * from the layout throws a NullPointerException at the !! rather than returning null.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap<Int, View>()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)!!
            viewCache!![id] = view
        }
        return view
    }
}
