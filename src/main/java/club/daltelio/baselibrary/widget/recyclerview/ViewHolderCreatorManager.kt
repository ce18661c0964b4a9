/*
 * Keeps an ordered list of creators and turns a creator's list index into a view type by adding
 * 100. When a holder is needed, it subtracts that offset again to find the creator.
 */
package club.daltelio.baselibrary.widget.recyclerview

import android.view.View
import android.view.ViewGroup

class ViewHolderCreatorManager {

    private val viewTypeBase = 100
    private val unmatchedType = -1
    private val creators: ArrayList<ViewHolderCreator<*>> = ArrayList()

    fun addCreator(holder: ViewHolderCreator<*>): ViewHolderCreatorManager {
        this.creators.add(holder)
        return this
    }

    /**
     * The first creator whose isForViewType accepts the item wins, so the order of addCreator
     * calls matters; e.g. a match at index 2 gives 102, and no match gives -1.
     */
    fun findViewType(items: List<Any>, position: Int): Int {
        val count = creators.size
        for (i in 0 until count) {
            if (creators[i].isForViewType(items[position], position)) {
                return i + viewTypeBase
            }
        }
        return unmatchedType
    }

    fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // Unmatched items get a holder wrapping a bare, empty View rather than a creator's layout.
        if (viewType == unmatchedType) {
            return BaseViewHolder<Any>(View(parent.context))
        }

        return findCreator(viewType).onCreateBaseViewHolder(parent)
    }

    private fun findCreator(viewType: Int): ViewHolderCreator<*> {
        val index = viewType - viewTypeBase
        return if (index < creators.size && index >= 0) {
            creators[index]
        } else {
            creators[0]
        }
    }
}
