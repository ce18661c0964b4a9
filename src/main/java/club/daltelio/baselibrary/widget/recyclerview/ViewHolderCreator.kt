/*
 * Defines one item kind: whether an item belongs to it, and how to build its holder.
 */
package club.daltelio.baselibrary.widget.recyclerview

import android.view.ViewGroup

interface ViewHolderCreator<T> {

    fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<T>

    fun isForViewType(item: Any, position: Int): Boolean
}
