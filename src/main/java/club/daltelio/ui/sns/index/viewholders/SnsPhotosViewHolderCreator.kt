/*
 * Picks SnsPhotosViewHolder for list items that are SnsNote with noteType 1, ignoring the view
 * type argument.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsPhotosViewHolderCreator : ViewHolderCreator<SnsNote>{
    override fun isForViewType(item: Any, viewType: Int): Boolean {
        return item is SnsNote && item.noteType == 1
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
        // Each call creates a new holder with its own adapter.
        return SnsPhotosViewHolder(parent)
    }

}
