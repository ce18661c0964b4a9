/*
 * Accepts only SnsNote items with noteType 2, regardless of viewType, and builds a
 * SnsUserCenterVideoViewHolder for them; any other item returns false.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsUserCenterVideoViewHolderCreator : ViewHolderCreator<SnsNote> {
    override fun isForViewType(item: Any, viewType: Int): Boolean {
        return item is SnsNote && item.noteType == 2
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
        return SnsUserCenterVideoViewHolder(parent)
    }
}
