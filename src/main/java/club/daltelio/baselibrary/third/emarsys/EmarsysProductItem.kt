/*
 * A cart or purchase line parsed from JSON and handed to the SDK as a CartItem; a null item gives
 * an empty itemId.
 */
package club.daltelio.baselibrary.third.emarsys

import androidx.annotation.Keep
import com.emarsys.predict.api.model.CartItem

@Keep
data class EmarsysProductItem(
        // item id
        val item: String?,
        // 商品价格
        override val price: Double,
        // 数量
        override val quantity: Double
) : CartItem {

    override val itemId: String
        get() = item ?: ""
}
