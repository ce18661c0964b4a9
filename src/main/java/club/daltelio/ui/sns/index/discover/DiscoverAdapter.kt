/*
 * Builds the discover feed's adapter from two view-holder creators, one for notes and one for top
 * ads, and makes any row whose bound data is a list span the full grid width.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.widget.recyclerview.BaseMultiTypeAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.HeaderAndFooterWrapper
import club.daltelio.ui.sns.index.viewholders.PopularTopAdsViewHolderCreator

class DiscoverAdapter : BaseMultiTypeAdapter() {
    init {
        creatorManager.apply {
            addCreator(DiscoverViewHolderCreator())
            addCreator(PopularTopAdsViewHolderCreator())
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder<Any>) {
        super.onViewAttachedToWindow(holder)
        // Only list-valued rows, such as the banner list the presenter inserts at the head of page
        // one, get the full span, while note rows stay one column wide.
        if (holder.data is List<*>) {
            HeaderAndFooterWrapper.setFullSpan(holder)
        }
    }
}
