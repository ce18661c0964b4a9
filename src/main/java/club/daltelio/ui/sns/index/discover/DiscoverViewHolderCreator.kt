/*
 * Lets the multi-type adapter choose the discover card for any item that is a note, leaving every
 * other item type to the other registered creators.
 */
package club.daltelio.ui.sns.index.discover

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.index.model.SnsNote

class DiscoverViewHolderCreator : ViewHolderCreator<SnsNote> {

    override fun isForViewType(item: Any, position: Int): Boolean = item is SnsNote

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote>  = DiscoverViewHolder(parent)

}
