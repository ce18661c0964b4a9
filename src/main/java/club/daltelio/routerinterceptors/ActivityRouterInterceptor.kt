/*
 * Sends any path that starts with /act_rn to RNActivity on the Act page, with the full URL and the
 * query parameters bundled under initialProperties.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity

object ActivityRouterInterceptor : BaseRouterInterceptor {
    private fun isActivityPath(path: String?): Boolean {
        // This is a prefix test, so /act_rn/x and /act_rnfoo also match, while a null path never
        // does.
        return path?.startsWith("/act_rn") == true
    }

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (isActivityPath(path)) {
            val rnBundle = Bundle()
            val queryParameterNames = url.queryParameterNames
            val intent = Intent(context, RNActivity::class.java)
            val params = Bundle()
            for (key in queryParameterNames) {
                params.putString(key, url.getQueryParameter(key))
            }
            rnBundle.putString("url", url.toString())
            rnBundle.putBundle("params", params)

            // initialProperties nests url and a params Bundle, the same shape the cart and account
            // interceptors use.
            intent.putExtra("initialProperties", rnBundle)
            intent.putExtra("initialPage", "Act")
            context.startActivity(intent)
            return true
        }
        return false
    }
}
