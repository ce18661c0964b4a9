/*
 * Looks up the views of a tracker_item_debug_db row once per holder, so DebugDBAdapter can bind
 * without searching the view tree.
 */
package com.yy.android.yytracker.debugpanel

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.yy.android.yytracker.R

class DebugDBViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each id must exist in the inflated layout, because a missing one fails here when assigned to
     * these non-null properties.
     */
    val indexView: TextView = view.findViewById(R.id.tvIndex)
    val itemRoot: ConstraintLayout = view.findViewById(R.id.itemRoot)
    val contentView: TextView = view.findViewById(R.id.tvContent)
    val channelView: TextView = view.findViewById(R.id.tvChannel)

}
