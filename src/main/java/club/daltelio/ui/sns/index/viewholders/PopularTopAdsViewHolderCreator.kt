/*
 * Pairs list items with PopularTopAdsViewHolder.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.index.model.ApiBanner

class PopularTopAdsViewHolderCreator : ViewHolderCreator<List<ApiBanner>> {
    override fun isForViewType(item: Any, viewType: Int): Boolean {
        // Any List matches, because erased generics hide the element type. The cast below is
        // unchecked and relies on the list holding ApiBanner items.
        return item is List<*>
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<List<ApiBanner>> {
        return PopularTopAdsViewHolder(parent) as BaseViewHolder<List<ApiBanner>>
    }
}
