/*
 * Wraps a list of ApiSimpleProduct entries as a single response object.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.sns.index.model.ApiSimpleProduct

data class ProductResponse(
        var productList: List<ApiSimpleProduct>
) : NoProguard
