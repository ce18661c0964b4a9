/*
 * Summarises one product with two cover image sizes, a name, a list price and a price symbol, and
 * is Serializable so it can be passed whole.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import java.io.Serializable

/**
 * selectIndex starts at -1, below any valid index, and isImpression starts false.
 */
data class ApiSimpleProduct(
    var productTempId: Int = 0,
    var id: Int = 0,
    var coverImgLow: String? = null,
    var coverImgMedium: String? = null,
    var name: String? = null,
    var listPrice: Float = 0.toFloat(),
    var priceSymbol: String? = null,
    var selectIndex: Int = -1,
    var detailUrl: String? = null,
    var isImpression: Boolean = false
) : NoProguard, Serializable
