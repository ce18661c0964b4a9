/*
 * Binds one product cell in the related-product picker. bindData finds the cell's views and passes
 * them to setProductData, which reads the product's selectIndex and the listener's isSelectionFull
 * to set dimming, the selected state and the index badge, then installs a tap handler. Each
 * accepted tap first reports a stat event of type 4 and then calls onProductAdded or
 * onProductRemoved on the listener. The listener must be an IPublishRelatedProductInterface and
 * the item context an IBaseView, or the casts throw ClassCastException.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.publish.view.IPublishRelatedProductInterface
import club.daltelio.utils.ImageUtils

import java.util.Hashtable

class PublishRelatedProductViewHolder(parent: ViewGroup?) : BaseViewHolder<ApiSimpleProduct>(parent, R.layout.sns_publish_related_products) {

    /**
     * Builds the stat payload with state 1 for an addition or 0 for a removal and the product id
     * under pid, then reports it against the tapped view.
     */
    private fun addSelectProductStat(view: View, eventType: Int, iBaseView: IBaseView, productId: Int, productState: Boolean) {
        val hashtable: Hashtable<String, Any?> = Hashtable<String, Any?>()
        hashtable["state"] = if (productState) 1 else 0
        hashtable["pid"] = productId
        StatAddEventUtil.reportView(view, eventType, iBaseView, hashtable as Hashtable<String, Any>)
    }

    /**
     * Once laid out, the height is set equal to the current width so the image is square; for
     * example, on a 1080-pixel screen where 30 dip converts to 90 pixels, the fallback height is
     * (1080 - 90) / 2 = 495.
     */
    private fun adjustPhotoSize(holderImage: FrescoImageView) {
        val layoutParams = holderImage.layoutParams
        val width = holderImage.width
        // Before the view is laid out, fall back to half the screen width minus margins
        layoutParams.height = if (width == 0) (ScreenUtils.getScreenWidth() - DensityUtils.dipToPx(itemView.context, 30f)) / 2 else width
    }

    /**
     * A selectIndex above 0 means the product is selected and is the number shown in the badge; 0
     * or below means it is not selected.
     */
    private fun setProductData(product: ApiSimpleProduct, rootView: View, imageView: FrescoImageView, priceView: TextView, selectView: View, selectText: TextView) {
        adjustPhotoSize(imageView)
        val price = product.listPrice
        val image = product.coverImgLow
        val selectIndex: Int = product.selectIndex
        val priceSymbol: String? = product.priceSymbol

        // Read once per bind, so the dimming and the tap rule change only when the cell is bound
        // again.
        val isFull = (mRecyclerItemViewClickListener as IPublishRelatedProductInterface).isSelectionFull()

        priceView.text = "$priceSymbol $price"
        // Once the selection is full, unselected products are dimmed to alpha 100 of 255. Until
        // then every image stays opaque.
        if (isFull) {
            // For example, with the selection full, a product with selectIndex 2 stays at alpha
            // 255 while one with selectIndex 0 drops to 100.
            if (selectIndex > 0) {
                imageView.imageAlpha = 255
            } else {
                imageView.imageAlpha = 100
            }
        } else {
            imageView.imageAlpha = 255
        }

        ImageUtils.loadImage(imageView, image, false, R.drawable.lazy_load)
        // The tap handler tests this selected state, so it has to be set from selectIndex on every
        // bind, including recycled cells.
        selectView.isSelected = (selectIndex > 0)
        selectText.visibility = if (selectIndex <= 0) View.GONE else View.VISIBLE
        // The badge text is always set, but it is only visible when selectIndex is above 0.
        selectText.text = selectIndex.toString()

        // A selected item is always removed on tap. An unselected item is added only while
        // the selection is not full. isFull is captured at bind time.
        rootView.setOnClickListener {
            if (selectView.isSelected) {
                // Reports a removal with state false, then tells the listener, which decides how
                // the selection changes.
                addSelectProductStat(it, 4, itemView.context as IBaseView, product.id, false)
                (mRecyclerItemViewClickListener as IPublishRelatedProductInterface).onProductRemoved(product)
            } else if (!isFull) {
                addSelectProductStat(it, 4, itemView.context as IBaseView, product.id, true)
                (mRecyclerItemViewClickListener as IPublishRelatedProductInterface).onProductAdded(product)
            }
        }
    }

    override fun bindData(data: ApiSimpleProduct) {
        // Runs the base bind before the cell's views are looked up in containerView.
        super.bindData(data)

        val photoLayout = containerView.findViewById<RelativeLayout>(R.id.sns_publish_related_product_one)
        val photoView: FrescoImageView = containerView.findViewById(R.id.sns_publish_related_product_item_img)
        val priceView: TextView = containerView.findViewById(R.id.sns_note_related_product_item_txt_price)
        val selectedView: LinearLayout = containerView.findViewById(R.id.sns_publish_related_product_item_select)
        val selectedTextView: TextView = containerView.findViewById(R.id.sns_publish_related_product_item_txt_select)

        setProductData(data, photoLayout, photoView, priceView, selectedView, selectedTextView)
    }
}
