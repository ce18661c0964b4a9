/*
 * Matches any List item to the two-cover row holder, ignoring viewType, and builds a
 * SnsUserCenterListPhotoViewHolder on the parent.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsUserCenterListPhotoViewHolderCreator : ViewHolderCreator<List<SnsNote>> {

    override fun isForViewType(item: Any, viewType: Int): Boolean {
        // Generic element types are erased at runtime, so a List of anything passes this check.
        return item is List<*>
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<List<SnsNote>> {
        return SnsUserCenterListPhotoViewHolder(parent)
    }
}
