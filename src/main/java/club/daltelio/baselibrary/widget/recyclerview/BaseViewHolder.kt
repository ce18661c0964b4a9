/*
 * Gives every list row one click path and one binding path. The click handler is registered once,
 * at construction, and reads whatever item the last setData stored, so a recycled row reports its
 * current item. Subclasses override one of the two bindData forms; by default the two-argument
 * form falls through to the one-argument form.
 */
package club.daltelio.baselibrary.widget.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * A list row bound to one item: the adapter calls setData, which keeps the item and calls
 * bindData. A click on the row calls onItemViewClick, which passes the item on to the adapter's
 * click listener. Synthetic view properties in subclasses resolve against the row (containerView).
 */
open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    /**
     * Inflates with attachToRoot false so the RecyclerView, not the parent, adds the row; a null
     * parent throws, because its context is needed.
     */
    constructor(parent: ViewGroup?, @LayoutRes layoutId: Int) :
            this(LayoutInflater.from(parent!!.context).inflate(layoutId, parent, false))

    @JvmField
    protected var mRecyclerItemViewClickListener: BaseRecyclerItemViewClickListener<T>? = null

    var data: T? = null
        private set

    override val containerView: View
        get() = itemView

    init {
        // Before the first setData, a click passes null as the item.
        itemView.setOnClickListener { onItemViewClick(data) }
    }

    fun setOnItemViewClickListener(listener: BaseRecyclerItemViewClickListener<T>?) {
        mRecyclerItemViewClickListener = listener
    }

    fun setData(data: T, position: Int) {
        this.data = data
        bindData(data, position)
    }

    open fun bindData(data: T, position: Int) {
        bindData(data)
    }

    open fun bindData(data: T) {
    }

    open fun onItemViewClick(data: T?) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) when the row was removed from the
        // adapter before the click arrived.
        mRecyclerItemViewClickListener?.onItemClick(data, itemView, adapterPosition)
    }
}
