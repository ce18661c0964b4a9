/*
 * Recycler adapter for HostModel items; createItemViewHolder ignores viewType and builds a
 * SelectHostViewHolder from the parent for each holder the base adapter requests.
 */
package club.daltelio.ui.debug.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.debug.model.HostModel
import club.daltelio.ui.debug.viewholders.SelectHostViewHolder

class SelectHostAdapter : BaseRecyclerAdapter<HostModel>() {


    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<HostModel> {
        return SelectHostViewHolder(parent)
    }

}
