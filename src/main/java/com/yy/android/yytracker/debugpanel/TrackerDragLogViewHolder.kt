/*
 * Holds one row of the log list, with its text view looked up once when the row is created.
 */
package com.yy.android.yytracker.debugpanel

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yy.android.yytracker.R

class TrackerDragLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val logText: TextView = itemView.findViewById(R.id.tvLog)
}
