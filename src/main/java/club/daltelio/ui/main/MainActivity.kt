/*
 * Builds the product-list URL once from NetUtils.appUrl and returns it unchanged.
 */
package club.daltelio.ui.main

import club.daltelio.baselibrary.net.NetUtils

private val productListUrl: String = NetUtils.appUrl + "product_list?categoryId=0"
fun getProductListUrl(): String {
    return productListUrl
}
