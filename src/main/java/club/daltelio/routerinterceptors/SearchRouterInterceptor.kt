/*
 * Takes any link whose path is /search, whatever its scheme or host, and opens RNActivity on the
 * Search page. The full link and each query value are passed flat in initialProperties.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity

object SearchRouterInterceptor : BaseRouterInterceptor {

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (path == "/search") {
            val intent = Intent(context, RNActivity::class.java)
            intent.putExtra("initialPage", "Search")
            val properties = Bundle()
            properties.putString("url", url.toString())
            url.queryParameterNames.forEach {
                // A query name "url" would replace the link stored just above.
                properties.putString(it, url.getQueryParameter(it))
            }
            intent.putExtra("initialProperties", properties)
            context.startActivity(intent)
            return true
        }

        return false
    }
}
