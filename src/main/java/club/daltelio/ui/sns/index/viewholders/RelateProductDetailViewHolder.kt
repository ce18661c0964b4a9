/*
 * Binds one related product card (image, name, symbol plus price) and reports analytics for it.
 * bindData sets the texts and a click handler, reports a one-time impression, loads a rounded
 * cover image and sets the card width from the number of products. Stats and clicks go through the
 * listener given to setOnItemViewClickListener, cast to IBaseSnsInterface. Without that listener,
 * no stats are sent and clicks do nothing.
 */
package club.daltelio.ui.sns.index.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.fresco.FrescoUtils
import club.daltelio.fresco.build.ImageloadBuilder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import java.util.Hashtable

class RelateProductDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set from outside. Every cast of it to IBaseSnsInterface throws if it is another listener
     * type.
     */
    private var mRecyclerItemViewClickListener: BaseRecyclerItemViewClickListener<*>? = null

    @Deprecated("")
    private fun addClickStat(product: ApiSimpleProduct, view: View, noteid: Long) {
        if (isBaseViewValid) {
            val map = Hashtable<String, Any>()
            map.put("pid", product.productTempId)//商品id
            map.put("noteid", noteid) //购物笔记id
            val view1 = (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()
            StatAddEventUtil.reportEvent(view, 8, view1)
        }
    }

    private fun addProductClickStat(product: ApiSimpleProduct, noteid: Long) {
        if (isBaseViewValid) {
            val map = Hashtable<String, Any?>()
            map["pid"] = product.id
            map["noteid"] = noteid
            val view = (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()
            StatAddEventUtil.reportTypedEvent(1, view, map as Hashtable<String, Any>, 9, "click")
        }
    }

    private fun addProductStat(product: ApiSimpleProduct) {
        // The flag lives on the product object, so a product reports only once however often it is
        // rebound. The flag is set only when reporting can happen, so a bind with no base view
        // lets a later bind retry.
        if (product.isImpression) {
            return
        }
        if (isBaseViewValid) {
            product.isImpression = true
            val map = Hashtable<String, Any?>()
            map["pid"] = product.id
            val view = (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()
            StatAddEventUtil.reportTypedEvent(1, view, map as Hashtable<String, Any>, 9, "product")
        }
    }

    /**
     * True only with a listener whose asBaseView returns non-null.
     */
    private val isBaseViewValid: Boolean
        get() = (mRecyclerItemViewClickListener != null) && (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView() != null

    private fun loadImage(product: ApiSimpleProduct) {
        val low = product.coverImgLow
        // Loads the low-resolution cover at the view's own size, with a 4dp corner radius.
        val builder: ImageloadBuilder<*> = FrescoUtils.getInstance().newBuilder()
        builder.setView(itemView.findViewById(R.id.product_image) as FrescoImageView)
        builder.setUri(low)
        builder.setSize(null) //控件默认大小
        builder.setCornerRadius(radius)
        builder.setUseNewLoader(false)
        builder.setPlaceholder(R.drawable.lazy_load)
        builder.display()
    }

    private fun resizeWidth(productsInfoCount: Int) {
        // Throws when the item has no layout params yet, and the cast fails if they are not
        // RecyclerView params.
        val layoutParams = (itemView.layoutParams
                ?: throw NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.RecyclerView.LayoutParams")) as RecyclerView.LayoutParams
        val context = FFApplication.getInstance()
        val screenWidth = ScreenUtils.getScreenWidth()
        // With several products, each card is the screen width minus 40dp, plus a 10dp right
        // margin. For example, a 1080 px screen with 120 px for 40dp gives 960. A single card is
        // the screen width minus 20dp.
        if (productsInfoCount > 1) {
            layoutParams.width = screenWidth - ScreenUtils.dp2px(context, 40f)
            layoutParams.rightMargin = ScreenUtils.dp2px(context, DEFAULT_MARGIN)
        } else {
            layoutParams.width = screenWidth - ScreenUtils.dp2px(context, 20f)
        }

        itemView.layoutParams = layoutParams
    }

    @SuppressLint("SetTextI18n")
    fun bindData(data: ApiSimpleProduct, productsInfoCount: Int, noteID: Long) {
        val price = data.listPrice
        (itemView.findViewById(R.id.price) as TextView).text =
                data.priceSymbol + " " + price
        (itemView.findViewById(R.id.product_name) as TextView).text = data.name
        // The listener field is read at click time, so a listener set after bind still works for
        // clicks. Both stat calls run before onProductClick.
        itemView.setOnClickListener { v ->
            if (mRecyclerItemViewClickListener != null) {
                // old fpc
                addClickStat(data, v!!, noteID)
                // new fpc
                addProductClickStat(data, noteID)
                (mRecyclerItemViewClickListener as IBaseSnsInterface).onProductClick(data)
            }
        }
        // The impression is reported only if the listener is already set at this point.
        addProductStat(data)
        loadImage(data)
        resizeWidth(productsInfoCount)
    }

    fun setOnItemViewClickListener(mRecyclerItemViewClickListener: BaseRecyclerItemViewClickListener<*>) {
        this.mRecyclerItemViewClickListener = mRecyclerItemViewClickListener
    }

    companion object {
        const val DEFAULT_MARGIN = 10f
        /**
         * Computed once, when the class is first used, from the application instance.
         */
        private val radius: Int = ScreenUtils.dp2px(FFApplication.getInstance(), 4f)
    }
}
