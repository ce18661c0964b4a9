/*
 * Opens RNActivity on the ProductDetail page for /product/<digits> or /products/<digits>, passing
 * the numeric id, the full URL and the query parameters. Any other path, including a non-numeric
 * or suffixed one, returns false before an intent is built.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity

object ProductDetailRouterInterceptor : BaseRouterInterceptor {

    /**
     * Both patterns are anchored, so /product/123 matches while /product/123/reviews and
     * /product/12a do not.
     */
    private val PRODUCT_PATTERN = Regex("^/product/(\\d+)$")
    private val PRODUCTS_PATTERN = Regex("^/products/(\\d+)$")

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (path != null) {
            val groups = when {
                path.startsWith("/product/") -> {
                    if (PRODUCT_PATTERN.containsMatchIn(path)) {
                        // containsMatchIn has just succeeded, so find cannot return null here.
                        PRODUCT_PATTERN.find(path)!!.groups
                    } else
                        return false
                }
                path.startsWith("/products/") -> {
                    if (PRODUCTS_PATTERN.containsMatchIn(path)) {
                        PRODUCTS_PATTERN.find(path)!!.groups
                    } else
                        return false
                }
                else -> {
                    return false
                }
            }
            val intent = Intent(context, RNActivity::class.java)
            val rnBundle = Bundle()
            val queryParameterNames = url.queryParameterNames
            val params = Bundle()
            for (key in queryParameterNames) {
                params.putString(key, url.getQueryParameter(key))
            }

            // Group 1 is the digit run, so /products/45?ref=x gives id "45" next to params
            // ref="x".
            rnBundle.putString("id", groups[1]?.value)
            rnBundle.putString("url", url.toString())
            rnBundle.putBundle("params", params)

            intent.putExtra("initialProperties", rnBundle)
            intent.putExtra("initialPage", "ProductDetail")
            context.startActivity(intent)
            return true
        }
        return false
    }
}
