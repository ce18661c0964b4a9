/*
 * Picks SnsVideoViewHolder for list items that are SnsNote with noteType 2; the view type argument
 * is not consulted, so the note's own type alone decides.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsVideoViewHolderCreator : ViewHolderCreator<SnsNote> {
    override fun isForViewType(item: Any, viewType: Int): Boolean {
        return item is SnsNote && item.noteType == 2
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
        return SnsVideoViewHolder(parent)
    }

}
