/*
 * Opens RNActivity on the ProductList page in category mode for cfprime /category links and for
 * http(s) /product_list links whose categoryId is present and not "0". That http test complements
 * HomeRouterInterceptor's categoryId check, but unlike Home it ignores q. For http links the
 * categoryId is copied into id, so the page reads one key for both link forms.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity

object CategoryRouterInterceptor : BaseRouterInterceptor {
    private fun isCategoryPath(url: Uri, path: String?): Boolean {
        return when {
            // The scheme comparison is exact and case sensitive, and an unmatched scheme falls
            // through to false.
            url.scheme?.equals("cfprime") == true -> {
                path?.equals("/category") == true
            }
            url.scheme?.startsWith("http") == true -> {
                /*
                * 如果是 http 的 product_list?categoryId=x 路由（categoryId 不为 0），同样打开分类页
                */
                path?.equals("/product_list") == true && url.getQueryParameter("categoryId") != null && url.getQueryParameter("categoryId") != "0"
            }
            else -> false
        }
    }

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (isCategoryPath(url, path)) {
            val intent = Intent(context, RNActivity::class.java)
            val rnBundle = Bundle()
            val queryParameterNames = url.queryParameterNames
            val params = Bundle()
            for (key in queryParameterNames) {
                params.putString(key, url.getQueryParameter(key))
            }
            /*
            * 将 categoryId 参数作为 id 传递
            */
            if (url.scheme?.startsWith("http") == true) {
                params.putString("id", url.getQueryParameter("categoryId"))
            }

            rnBundle.putBoolean("isCategory", true)
            rnBundle.putString("url", url.toString())
            // Here the parameters go under categoryPageParams instead of params.
            rnBundle.putBundle("categoryPageParams", params)

            intent.putExtra("initialProperties", rnBundle)
            intent.putExtra("initialPage", "ProductList")
            context.startActivity(intent)
            return true
        }
        return false
    }
}
