/*
 * Turns the exact path /account into a launch of MainActivity on the UserCenter page. It hands
 * over the full URL, each query parameter as a string, and a tab marker. Any other path returns
 * false.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.ui.main.MainActivity

object AccountRouterInterceptor : BaseRouterInterceptor {
    private fun isAccountPath(url: Uri, path: String?): Boolean {
        return path?.equals("/account") == true
    }

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (isAccountPath(url, path)) {
            val rnBundle = Bundle()
            val queryParameterNames = url.queryParameterNames
            val intent = Intent(context, MainActivity::class.java)
            val params = Bundle()
            // getQueryParameter yields the first decoded value for a key, so ?a=1&a=2 stores a as
            // "1".
            for (key in queryParameterNames) {
                params.putString(key, url.getQueryParameter(key))
            }
            rnBundle.putString("url", url.toString())
            rnBundle.putBundle("params", params)
            // Among the interceptors shown, only this one sets from="tab", so the page can tell
            // this entry apart.
            rnBundle.putString("from", "tab")

            intent.putExtra("initialProperties", rnBundle)
            intent.putExtra("initialPage", "UserCenter")
            context.startActivity(intent)
            return true
        }
        return false
    }
}
