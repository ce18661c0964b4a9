/*
 * Matches any item that is a View and wraps it in a TipLayoutViewHolder; items of other types are
 * not matched.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View
import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator

class TipLayoutViewHolderCreator : ViewHolderCreator<View> {
    override fun isForViewType(item: Any, viewType: Int): Boolean {
        return item is View
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<View> {
        return TipLayoutViewHolder(parent)
    }
}
