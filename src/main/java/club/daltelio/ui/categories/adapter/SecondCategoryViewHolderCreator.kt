/*
 * Claims SubCategory items whose isSecondCategory flag is set, and builds title-row holders for
 * them. The viewType argument is never consulted when matching.
 */
package club.daltelio.ui.categories.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.home.model.SubCategory

class SecondCategoryViewHolderCreator : ViewHolderCreator<SubCategory> {
    override fun isForViewType(item: Any, viewType: Int): Boolean = item is SubCategory && item.isSecondCategory

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SubCategory> = SecondCategoryViewHolder(parent)
}
