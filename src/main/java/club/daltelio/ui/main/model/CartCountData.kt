package club.daltelio.ui.main.model

import com.google.gson.annotations.SerializedName

/**
 * 购物车的数量
 */
class CartCountData (
        // 数量
        @SerializedName("entriesCount")
        var cartCount: String)
