/*
 * Supplies rows for a list of channel message details: every row, whatever its view type, is built
 * as a MessageDetailViewHolder, which does all the binding.
 */
package club.daltelio.ui.message.other.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel
import club.daltelio.ui.message.other.viewholders.MessageDetailViewHolder

class MessageDetailAdapter : BaseRecyclerAdapter<ChannelMessageDetailModel>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ChannelMessageDetailModel> {
        return MessageDetailViewHolder(parent)
    }
}
