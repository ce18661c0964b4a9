/*
 * Shows ApiSimpleProduct items and picks one of two row layouts from the size of the list.
 * setProducts replaces the whole list and refreshes it. Every row is bound with the sourceId given
 * at construction. The click listener must be set before any row is created, because
 * onCreateViewHolder passes it on with a non-null assertion.
 */
package club.daltelio.ui.sns.index.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.viewholders.RelateProductDetailViewHolder
import club.daltelio.ui.sns.index.viewholders.RelateProductViewHolder

class RelatedProductAdapter(private val sourceId: Long) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemClickListener: BaseRecyclerItemViewClickListener<*>? = null
    private val products = arrayListOf<ApiSimpleProduct>()

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * do not show until setProducts is called again.
     */
    fun setProducts(list: List<ApiSimpleProduct>) {
        products.clear()
        products.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(mRecyclerItemViewClickListener: BaseRecyclerItemViewClickListener<*>) {
        this.itemClickListener = mRecyclerItemViewClickListener
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * The type depends only on the total count, not on the position. With 1 or 2 products every
     * row uses the detail layout; with 0 or 3 or more products every row uses the normal layout.
     */
    override fun getItemViewType(position: Int): Int {
        val count = itemCount
        return if (count == 1 || count == 2) {
            VIEW_TYPE_DETAIL
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is RelateProductViewHolder) {
            holder.bindData(products[i], sourceId)
        } else if (holder is RelateProductDetailViewHolder) {
            // The detail row also receives the total count, which is always 1 or 2 whenever this
            // branch runs.
            holder.bindData(products[i], products.size, sourceId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == VIEW_TYPE_DETAIL) {
            RelateProductDetailViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.sns_note_related_products_detail_item, parent, false)).also {
                it.setOnItemViewClickListener(itemClickListener!!)
            }
        } else {
            RelateProductViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.sns_note_related_products_item, parent, false)).also {
                it.setOnItemViewClickListener(itemClickListener!!)
            }
        }
    }

    companion object {

        const val VIEW_TYPE_NORMAL = 2

        const val VIEW_TYPE_DETAIL = 1
    }
}
