/*
 * Lets the adapter ask whether an item is an ApiNoteAdv and, if it is, build a NoteAdsViewHolder
 * for it.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.index.model.ApiNoteAdv

class NoteAdsViewHolderCreator : ViewHolderCreator<ApiNoteAdv> {
    override fun isForViewType(item: Any, viewType: Int): Boolean {
        // The view type is ignored; only the item's class decides.
        return item is ApiNoteAdv
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<ApiNoteAdv> {
        return NoteAdsViewHolder(parent)
    }

}
