/*
 * Claims every SubCategory not marked as a second category. Together with the second-category
 * creator, each SubCategory matches exactly one creator, whatever its viewType.
 */
package club.daltelio.ui.categories.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.home.model.SubCategory

class ThirdCategoryViewHolderCreator : ViewHolderCreator<SubCategory> {
    override fun isForViewType(item: Any, viewType: Int): Boolean = item is SubCategory && !item.isSecondCategory

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SubCategory> = ThirdCategoryViewHolder(parent)
}
