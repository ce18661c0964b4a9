/*
 * Fetches the Facebook deferred app link through the SDK and caches any URI found for the life of
 * the process, so later calls get it back at once. Each fetch result is logged as a success or
 * failure analytics event.
 */
package club.daltelio.ui.home

import android.content.Context
import android.net.Uri

import club.daltelio.FFApplication
import club.daltelio.baselibrary.analytics.LogEventAnalysis

import com.facebook.applinks.AppLinkData
import com.google.firebase.analytics.FirebaseAnalytics

object FacebookDeferredAppLinkProvider {

    private var deferredUri: Uri? = null

    private fun logResult(success: Boolean) {
        LogEventAnalysis.getInstance().logFirebaseEvent(
            FirebaseAnalytics.getInstance(FFApplication.getInstance()),
            if (success) "fb_deferred_deep_link_success" else "fb_deferred_deep_link_failed",
            null
        )
    }

    fun fetchDeferredLink(context: Context, callback: (Uri) -> Unit) {
        // A cached link is returned synchronously and logs no new event. Calls made before the
        // first result arrives each start their own fetch.
        if (deferredUri != null) {
            callback(deferredUri!!)
        } else {
            AppLinkData.fetchDeferredAppLinkData(
                context
            ) { appLinkData ->
                val uri = appLinkData?.targetUri
                if (uri != null) {
                    logResult(true)
                    deferredUri = uri
                    callback(uri)
                } else {
                    // When there is no target URI the callback is never invoked, so callers get no
                    // signal.
                    logResult(false)
                }
            }
        }
    }
}
