/*
 * Binds one related product into a list row: shows its price and image, reports a one-time
 * impression event, and on a tap reports click events and passes the product to the row's
 * listener. The listener is set through setOnItemViewClickListener and is cast to
 * IBaseSnsInterface wherever it is used, both to get the base view for statistics and to deliver
 * onProductClick. Each statistics method first checks that this listener and its base view exist,
 * so a row bound before a listener is set reports nothing.
 */
package club.daltelio.ui.sns.index.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.utils.ImageUtils

import java.util.Hashtable

class RelateProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var mRecyclerItemViewClickListener: BaseRecyclerItemViewClickListener<*>? = null


    @Deprecated("")
    private fun addClickStat(product: ApiSimpleProduct, view: View, noteId: Long) {
        if (isBaseViewValid()) {
            val map = Hashtable<String, Any>()
            map["pid"] = product.productTempId
            map["noteid"] = noteId
            val baseView = (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()
            StatAddEventUtil.reportEvent(view, 8, baseView)
        }
    }

    private fun addProductClickStat(product: ApiSimpleProduct, noteId: Long) {
        if (isBaseViewValid()) {
            val map = Hashtable<String, Any>()
            map["pid"] = product.id
            map["noteid"] = noteId
            val baseView = (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()

            StatAddEventUtil.reportTypedEvent(1, baseView, map, 9, "click")
        }
    }

    /**
     * The isImpression flag lives on the product object, so binding the same product again reports
     * the impression only once; the flag is set only after the validity check passes, so a bind
     * without a base view leaves the product unreported for a later bind.
     */
    private fun addProductStat(product: ApiSimpleProduct) {
        if (product.isImpression) return
        if (!isBaseViewValid()) return
        product.isImpression = true
        val map = Hashtable<String, Any?>()
        map["pid"] = product.id
        val baseView = (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()
        StatAddEventUtil.reportTypedEvent(1, baseView, map as Hashtable<String, Any>, 9, "product")
    }

    private fun isBaseViewValid(): Boolean {
        return mRecyclerItemViewClickListener != null && ((mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()
                        != null)

    }

    private fun loadImage(product: ApiSimpleProduct) {
        val coverImgLow = product.coverImgLow
        val productImage = itemView.findViewById<FrescoImageView>(R.id.product_image)
        ImageUtils.loadImage(productImage, coverImgLow, false,
                R.drawable.lazy_load)
    }

    @SuppressLint("SetTextI18n")
    fun bindData(data: ApiSimpleProduct, noteId: Long) {
        // Shows the symbol and list price separated by a space, e.g. symbol "¥" and price 99 give
        // "¥ 99".
        itemView.findViewById<TextView>(R.id.price).text = data.priceSymbol + " " + data.listPrice
        // Each bind replaces the earlier click listener; statistics are reported before
        // onProductClick runs.
        itemView.setOnClickListener {
            if (mRecyclerItemViewClickListener != null) {
                addClickStat(data, it, noteId)
                addProductClickStat(data, noteId)

                (mRecyclerItemViewClickListener as IBaseSnsInterface).onProductClick(data)
            }
        }
        addProductStat(data)
        loadImage(data)
    }

    fun setOnItemViewClickListener(mRecyclerItemViewClickListener: BaseRecyclerItemViewClickListener<*>) {
        this.mRecyclerItemViewClickListener = mRecyclerItemViewClickListener
    }

}
