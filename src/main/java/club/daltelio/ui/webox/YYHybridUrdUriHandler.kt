/*
 * Routes every http or https URI to CommonWebPageActivity. URDRegex registers it at priority 500
 * for URIs matching that pattern, and shouldHandle accepts all of them. handleInternal then opens
 * the page with any intent-extra Bundle attached to the request and reports a status code to the
 * callback.
 */
package club.daltelio.ui.webox

import android.os.Bundle
import androidx.annotation.Keep
import club.daltelio.ui.web.CommonWebPageActivity
import com.normenia.android.mxcore.annotation.URDRegex
import com.normenia.android.mxcore.urd.common.UrdUriRequest
import com.normenia.android.mxcore.urd.core.UriCallback
import com.normenia.android.mxcore.urd.core.UriHandler
import com.normenia.android.mxcore.urd.core.UriRequest

@Keep
@URDRegex(regex = "http(s)?://.*", priority = 500)
class YYHybridUrdUriHandler : UriHandler() {

    override fun handleInternal(request: UriRequest, callback: UriCallback) {

        try {
            if (request is UrdUriRequest) {
                val uri = request.uri.toString()
                var intentExtra: Bundle? = null
                try {
                    // If this lookup fails, the error is swallowed and the page still opens, just
                    // without extras.
                    intentExtra = request.getField(Bundle::class.java, "com.normenia.android.mxcore.urd.activity.intent_extra", null)
                } catch (e: Exception) {
                }
                CommonWebPageActivity.startWithBundle(request.context, uri, intentExtra)
            }
            // 200 is reported even when the request is not a UrdUriRequest; 500 is reported only
            // when an exception escapes.
            callback.onComplete(200)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onComplete(500)
        }
    }

    override fun shouldHandle(request: UriRequest): Boolean {
        return true
    }
}
