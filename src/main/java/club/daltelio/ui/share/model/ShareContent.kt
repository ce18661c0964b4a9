/*
 * Holds the data for one share, filled from JSON through Gson's SerializedName mappings or set
 * directly. Every field is mutable and defaults to null, zero or false.
 */
package club.daltelio.ui.share.model

import com.google.gson.annotations.SerializedName

/**
 * Fields marked Deprecated are still constructor parameters, so they still take part in equals,
 * copy and deserialization like the others.
 */
data class ShareContent(
        var content_url: String? = null,
        @Deprecated("")
        var image_url: String? = null,
        @Deprecated("")
        var title: String? = null,
        @Deprecated("")
        var description: String? = null,
        var quote: String? = null,
        var content: String? = null,
        @SerializedName("images_url")
        var images_url: List<String>? = null,
        //分享的样式，默认为0
        @SerializedName("type")
        var type: Int = 0,
        //记录messager的类型
        @SerializedName("messager_show_type")
        var messagerShowType: Int = 0,
        @SerializedName(value = "is_extra_text")
        var is_extra_text: Boolean? = false
)
