/*
 * Lists SnsMessageLikesModel items in a RecyclerView. Each row, regardless of viewType, is created
 * as a CFLooksMessageLikesViewHolder bound to the given parent.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel
import club.daltelio.ui.message.cflooks.viewholder.CFLooksMessageLikesViewHolder

class CFLooksMessageLikesAdapter : BaseRecyclerAdapter<SnsMessageLikesModel>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsMessageLikesModel> =
            CFLooksMessageLikesViewHolder(parent)
}
