/*
 * Shows a list of mixed items by asking creatorManager for each position's view type, then for the
 * matching holder, which it casts unchecked to BaseViewHolder<Any>.
 */
package club.daltelio.baselibrary.widget.recyclerview

import android.view.ViewGroup

abstract class BaseMultiTypeAdapter : BaseRecyclerAdapter<Any> {

    val creatorManager: ViewHolderCreatorManager = ViewHolderCreatorManager()

    constructor() : super()

    constructor(data: List<Any>) : super(data)

    override fun getItemViewType(position: Int): Int {
        return creatorManager.findViewType(data, position)
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        return creatorManager.createViewHolder(parent, viewType) as BaseViewHolder<Any>
    }

}
