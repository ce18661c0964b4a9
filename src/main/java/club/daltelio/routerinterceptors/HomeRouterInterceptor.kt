/*
 * Routes /product_list links that have no q parameter and whose categoryId is absent or "0" to
 * MainActivity's Home page, with the URL and query parameters bundled. Any scheme is accepted.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.ui.main.MainActivity

object HomeRouterInterceptor : BaseRouterInterceptor {
    private fun isHomePath(url: Uri, path: String?): Boolean {
        // Example: /product_list?sort=new matches, but ?q=shoes and ?categoryId=7 do not.
        return path?.equals("/product_list") == true
            && url.getQueryParameter("q") == null
            && (url.getQueryParameter("categoryId") == null || url.getQueryParameter("categoryId") == "0")
    }

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (isHomePath(url, path)) {
            val rnBundle = Bundle()
            val queryParameterNames = url.queryParameterNames
            val intent = Intent(context, MainActivity::class.java)
            val params = Bundle()
            for (key in queryParameterNames) {
                params.putString(key, url.getQueryParameter(key))
            }
            rnBundle.putString("url", url.toString())
            rnBundle.putBundle("params", params)

            intent.putExtra("initialProperties", rnBundle)
            intent.putExtra("initialPage", "Home")
            context.startActivity(intent)
            return true
        }
        return false
    }
}
