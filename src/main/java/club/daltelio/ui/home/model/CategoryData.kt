/*
 * Holds one top-level category's data: the subcategories Gson reads from "secondCategories", plus
 * an optional banner image and redirect URL.
 */
package club.daltelio.ui.home.model

import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.categories.model.FirstCategory
import com.google.gson.annotations.SerializedName

data class CategoryData(
    @SerializedName("secondCategories") val subCategories: List<SubCategory>,
    val bannerImageUrl: String? = null,
    val bannerRedirectUrl: String? = null,
) : FirstCategory(), Parcelable, NoProguard
