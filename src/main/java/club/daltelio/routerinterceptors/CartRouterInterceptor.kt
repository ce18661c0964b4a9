/*
 * Matches only the exact path /cart and starts RNActivity on the Cart page, passing the full URL
 * and a string copy of each query parameter. A trailing slash or a different casing fails the
 * equals check.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity

object CartRouterInterceptor : BaseRouterInterceptor {
    private fun isCartPath(url: Uri, path: String?): Boolean {
        // A null path gives false through the == true comparison instead of throwing.
        return path?.equals("/cart") == true
    }

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (isCartPath(url, path)) {
            val rnBundle = Bundle()
            val queryParameterNames = url.queryParameterNames
            val intent = Intent(context, RNActivity::class.java)
            val params = Bundle()
            for (key in queryParameterNames) {
                params.putString(key, url.getQueryParameter(key))
            }
            rnBundle.putString("url", url.toString())
            rnBundle.putBundle("params", params)

            intent.putExtra("initialProperties", rnBundle)
            intent.putExtra("initialPage", "Cart")
            // Returning true after startActivity reports the link as handled.
            context.startActivity(intent)
            return true
        }
        return false
    }
}
