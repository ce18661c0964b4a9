/*
 * Gift-popup response: image URL, null by default, and hasGift, false by default.
 */
package club.daltelio.ui.main.model

import com.google.gson.annotations.SerializedName

class FreeGiftShowData {
    @SerializedName("popImageUrl")
    var popImageUrl: String? = null
    // 是否显示gift弹窗
    @SerializedName("hasGift")
    var hasGift: Boolean? = false
}
