/*
 * Opens the React Native ProductList page for two kinds of link: cfprime links with the path
 * /search_result, and http or https links with the path /product_list that carry a q parameter.
 * The query values are nested under searchPageParams, and isCategory is always false.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.baselibrary.utils.decode
import club.daltelio.rn.RNActivity

object SearchResultRouterInterceptor : BaseRouterInterceptor {

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        val isEntry =
                (url.scheme == "cfprime" && path == "/search_result") ||
                        ((url.scheme?.startsWith("http") == true) && path == "/product_list" &&
                                url.getQueryParameter("q") != null)

        // A /product_list web link without q is left for other interceptors.
        if (!isEntry) {
            return false
        }
        val intent = Intent(context, RNActivity::class.java)
        val properties = Bundle()
        val queryNames = url.queryParameterNames
        val params = Bundle()
        queryNames.forEach {
            params.putString(it, url.getQueryParameter(it))
        }
        // startsWith("http") also matches https. Only web links get keyword, taken from the
        // decoded q, while the raw q stays in the bundle too.
        if (url.scheme?.startsWith("http") == true) {
            params.putString("keyword", decode(url.getQueryParameter("q")))
        }
        properties.putBoolean("isCategory", false)
        properties.putString("url", url.toString())
        properties.putBundle("searchPageParams", params)

        intent.putExtra("initialProperties", properties)
        intent.putExtra("initialPage", "ProductList")
        context.startActivity(intent)
        return true
    }
}
