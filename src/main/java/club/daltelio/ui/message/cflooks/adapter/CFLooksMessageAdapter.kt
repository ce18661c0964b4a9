/*
 * Fills a RecyclerView with ChannelModel rows. Every row, whatever its view type, is a
 * CFLooksMessageViewHolder built on the parent, while list storage comes from BaseRecyclerAdapter.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.viewholder.CFLooksMessageViewHolder
import club.daltelio.ui.message.index.model.ChannelModel

class CFLooksMessageAdapter: BaseRecyclerAdapter<ChannelModel>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ChannelModel> {
        return CFLooksMessageViewHolder(parent)
    }
}
