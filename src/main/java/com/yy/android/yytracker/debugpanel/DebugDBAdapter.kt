/*
 * Renders TrackerLog rows for the database debug panel in a RecyclerView. Each row shows a 1-based
 * index, the log's module, and a text block built from the log's fields.
 * TrackerDBDebugPanelActivity passes in whole query results through setItems.
 */
package com.yy.android.yytracker.debugpanel

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.android.yytracker.R
import com.yy.android.yytracker.io.produce.db.TrackerLog
import java.text.SimpleDateFormat

class DebugDBAdapter(private val activity: Activity) : RecyclerView.Adapter<DebugDBViewHolder>() {

    /**
     * The adapter's own copy of the displayed logs, changed only by setItems.
     */
    private val items = ArrayList<TrackerLog>()

    /**
     * Formats month, day and time without a year, in the default locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss")

    /**
     * Replaces the contents instead of appending, and null leaves the list empty. The full
     * data-set notify redraws every row.
     */
    fun setItems(list: List<TrackerLog>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugDBViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.tracker_item_debug_db, parent, false)
        return DebugDBViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DebugDBViewHolder, position: Int) {
        // Even positions get one background colour and odd positions the other, giving alternating
        // stripes.
        holder.itemRoot.setBackgroundColor(if (position % 2 == 0) Color.parseColor("#121212") else Color.parseColor("#232323"))
        holder.indexView.setText("${position + 1}.")
        val log = items[position]
        holder.channelView.setText(log.module)
        // Each non-empty extra1 to extra5 gets its own line, followed by content, then the
        // creation time and upload flag. Empty extras add no blank line, so with only extra2 "x"
        // and content "c" set, the lines after the first read x, c, create time, uploaded.
        val contentBuilder = StringBuilder(log.id)
        contentBuilder.append("\n")
        if (!TextUtils.isEmpty(log.extra1)) {
            contentBuilder.append(log.extra1).append("\n")
        }
        if (!TextUtils.isEmpty(log.extra2)) {
            contentBuilder.append(log.extra2).append("\n")
        }
        if (!TextUtils.isEmpty(log.extra3)) {
            contentBuilder.append(log.extra3).append("\n")
        }
        if (!TextUtils.isEmpty(log.extra4)) {
            contentBuilder.append(log.extra4).append("\n")
        }
        if (!TextUtils.isEmpty(log.extra5)) {
            contentBuilder.append(log.extra5).append("\n")
        }
        if (!TextUtils.isEmpty(log.content)) {
            contentBuilder.append(log.content)
        }
        contentBuilder.append("\ncreate time: ${dateFormat.format(log.createTime)}")
                .append("\nuploaded: ${log.uploaded}")
        holder.contentView.text = contentBuilder.toString()
    }
}
