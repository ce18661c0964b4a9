/*
 * Builds the item holders for a video list of SnsNote entries by creating a standard
 * SnsVideoViewHolder and restyling its views in place. All of the restyling happens in
 * createItemViewHolder, so it is applied once when a holder is made, not each time an item is
 * bound.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.extention.setTextColorRes
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder
import club.daltelio.widget.ExpandableTextView
import club.daltelio.widget.IconFontTextView

class VideoAdapter : BaseRecyclerAdapter<SnsNote>() {
    public override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsNote> {
        val snsNoteItemViewHolder = SnsVideoViewHolder(parent)
        val itemView = snsNoteItemViewHolder.itemView
        // The resolved color is reused for the header, description and operation bars, so the
        // three blocks share one background.
        val color = parent.context.resources.getColor(R.color.discover_video)
        itemView.findViewById<RelativeLayout>(R.id.head_note_detail).setBackgroundColor(color)
        // Each lookup is dereferenced directly, so the holder layout must contain every one of
        // these ids or creation fails with a NullPointerException.
        itemView.findViewById<TextView>(R.id.sns_note_item_txt_name).setTextColorRes(R.color.color_999999)
        itemView.findViewById<TextView>(R.id.sns_note_item_txt_time).setTextColorRes(R.color.color_666666)
        itemView.findViewById<TextView>(R.id.follow).setTextColorRes(R.color.color_999999)
        val follow = itemView.findViewById<TextView>(R.id.follow)
        follow.background = parent.context.resources.getDrawable(R.drawable.bg_follow_dark)
        // These hex literals exceed Int range, which makes them Long in Kotlin; toInt keeps the
        // same ARGB bits for setTextColor.
        itemView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).setTextColor(0xFF9E9E9E.toInt())
        itemView.findViewById<LinearLayout>(R.id.layout_description).setBackgroundColor(color)
        itemView.findViewById<IconFontTextView>(R.id.sns_like_icon).setTextColor(0xFFC8C8C8.toInt())
        itemView.findViewById<IconFontTextView>(R.id.sns_comment_icon).setTextColor(0xFFC8C8C8.toInt())
        itemView.findViewById<IconFontTextView>(R.id.sns_share_icon).setTextColor(0xFFC8C8C8.toInt())
        // The step after this sets the foreground only when the root view is a FrameLayout; for
        // any other root the safe cast skips it.
        itemView.findViewById<LinearLayout>(R.id.layout_operation).setBackgroundColor(color)
        (snsNoteItemViewHolder.itemView as? FrameLayout)?.foreground = parent.context.resources.getDrawable(R.drawable.fg_discover_video)
        return snsNoteItemViewHolder
    }
}
