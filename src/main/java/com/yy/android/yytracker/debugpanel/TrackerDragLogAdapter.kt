/*
 * Keeps a newest-first list of log strings for a RecyclerView, one tracker_item_drag_log row per
 * string.
 */
package com.yy.android.yytracker.debugpanel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.android.yytracker.R

class TrackerDragLogAdapter(private val context: Context, private val recyclerView: RecyclerView) : RecyclerView.Adapter<TrackerDragLogViewHolder>() {

    private val logs = ArrayList<String>()

    /**
     * Inserts at position 0 and scrolls there, so the newest line stays visible at the top.
     * clear() removes all lines with a full refresh.
     */
    fun addLog(log: String) {
        logs.add(0, log)
        recyclerView.scrollToPosition(0)
        notifyItemInserted(0)
    }

    fun clear() {
        logs.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TrackerDragLogViewHolder, position: Int) {
        holder.logText.text = logs[position]
    }

    override fun getItemCount() = logs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackerDragLogViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tracker_item_drag_log, parent, false)
        return TrackerDragLogViewHolder(view)
    }

}
