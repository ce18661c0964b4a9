/*
 * Gson wrapper that maps the JSON firstCategories array to superCategories.
 */
package club.daltelio.ui.categories.model

import com.google.gson.annotations.SerializedName

class FirstCategoryList(@SerializedName("firstCategories") val superCategories: List<FirstCategory>
)
