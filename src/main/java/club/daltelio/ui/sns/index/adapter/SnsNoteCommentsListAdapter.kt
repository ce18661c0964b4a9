/*
 * Binds TopicReview items to rows by creating a SnsNoteCommentsListViewHolder for every row,
 * whatever the viewType. The rest of the adapter's behaviour is inherited from
 * BaseRecyclerAdapter.
 */
package club.daltelio.ui.sns.index.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.viewholders.SnsNoteCommentsListViewHolder
import club.daltelio.ui.sns.review.model.TopicReview

class SnsNoteCommentsListAdapter : BaseRecyclerAdapter<TopicReview>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TopicReview> {
        return SnsNoteCommentsListViewHolder(parent)
    }
}
