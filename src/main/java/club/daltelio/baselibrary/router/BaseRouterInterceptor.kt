/*
 * Declares one check that receives a Context, the parsed Uri and the raw url, and returns whether
 * to intercept it.
 */
package club.daltelio.baselibrary.router

import android.content.Context
import android.net.Uri

interface BaseRouterInterceptor {

    fun shouldIntercept(context: Context, uri: Uri, url: String?): Boolean
}
