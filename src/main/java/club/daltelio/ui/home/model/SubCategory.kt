/*
 * Models one category entry that Gson fills from JSON and Android can parcel; thirdCategories
 * nests more SubCategory entries below it.
 */
package club.daltelio.ui.home.model

import android.os.Parcelable
import android.text.TextUtils
import club.daltelio.baselibrary.model.NoProguard
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubCategory(
    @JvmField val id: Long = 0,
    var name: String? = null,
    @SerializedName("display_name") @JvmField var displayName: String? = null,
    var imageUrl: String? = null,
    var redirectUrl: String? = null,
    var superCategoryId: Int = 0,
    @SerializedName("thirdCategories") var thirdCategories: List<SubCategory>? = null
) : Foldable(), Parcelable, NoProguard {
    /**
     * Falls back to name only when displayName is null, so an empty displayName is still returned
     * as is.
     */
    fun getDisplayName(): String? {
        return if (displayName == null) name else displayName
    }

    /**
     * True when imageUrl is null or empty.
     */
    val isSecondCategory: Boolean
        get() = TextUtils.isEmpty(imageUrl)
}
