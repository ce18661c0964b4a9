/*
 * Default navigation bar: a ConstraintLayout that inflates the nav bar layout into itself and
 * applies the default bar colour in each constructor. setBarColor later replaces that background.
 * show and hide switch visibility between VISIBLE and GONE. backButton and titleView both resolve
 * their views through one per-instance id cache.
 */
package com.yy.android.webapp.container.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.yy.android.webapp.R

class YYWADefaultContainerNavBar : ConstraintLayout, IYYWebAppContainerNavBar {

    override fun show() {
        visibility = View.VISIBLE
    }

    override val backButton: ImageView?
        get() {
            // A view of another type at this id would make the cast throw a ClassCastException.
            return findCachedView(R.id.mxHybridNavBarBack) as ImageView?
        }

    override fun setBarColor(color: Int) {
        setBackgroundColor(color)
    }

    override fun hide() {
        visibility = View.GONE
    }

    override val titleView: TextView?
        get() {
            return findCachedView(R.id.mxHybridNavBarTitle) as TextView?
        }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.mxwa_layout_nav_bar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.mxwa_nav_bar_color))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.mxwa_layout_nav_bar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.mxwa_nav_bar_color))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.mxwa_layout_nav_bar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.mxwa_nav_bar_color))
    }

    /**
     * Created on the first lookup and kept for the view's lifetime; it maps resource ids to child
     * views.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns the cached view if present, otherwise finds it with findViewById and stores it. A
     * missing id throws a NullPointerException at the !! instead of returning null.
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
