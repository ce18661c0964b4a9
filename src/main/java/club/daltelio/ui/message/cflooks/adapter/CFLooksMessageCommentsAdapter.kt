/*
 * Lists SnsMessageCommentModel items in a RecyclerView. Every row is a
 * CFLooksMessageCommentsViewHolder, and viewType is ignored, so all comments share one layout.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel
import club.daltelio.ui.message.cflooks.viewholder.CFLooksMessageCommentsViewHolder

class CFLooksMessageCommentsAdapter : BaseRecyclerAdapter<SnsMessageCommentModel>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsMessageCommentModel> =
            CFLooksMessageCommentsViewHolder(parent)
}
