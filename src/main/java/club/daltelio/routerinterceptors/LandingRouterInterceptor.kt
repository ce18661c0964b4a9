/*
 * Launches RNActivity on the Landing page for the path /landing or /collections/landing, under any
 * scheme.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity

object LandingRouterInterceptor : BaseRouterInterceptor {
    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (path == "/landing" || path == "/collections/landing") {
            val intent = Intent(context, RNActivity::class.java)
            intent.putExtra("initialPage", "Landing")

            // Query parameters go straight into initialProperties, with no url or params wrapper,
            // so ?id=7 arrives as a top-level id="7".
            val initialProperties = Bundle()
            for (key in url.queryParameterNames) {
                initialProperties.putString(key, url.getQueryParameter(key))
            }

            intent.putExtra("initialProperties", initialProperties)
            context.startActivity(intent)
            return true
        }
        return false
    }
}
