/*
 * Claims URLs whose string form starts with intent and contains this app's package name anywhere,
 * and calls MarketUtil.openMarket for them. Everything else returns false.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.net.Uri
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.utils.MarketUtil

object MarketRouterInterceptor : BaseRouterInterceptor {
    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        val urls = "" + url
        if (urls.startsWith("intent")) {
            val packageName = context.packageName
            if (urls.contains(packageName)) {
                MarketUtil.openMarket(context)
                return true
            }
        }
        return false
    }
}
