/*
 * Takes every http or https URI that the URDRegex pattern matches and opens it through the web app
 * launcher, then reports 200 to the callback when the launch call returns and 500 when it throws.
 */
package com.yy.android.webapp.container

import androidx.annotation.Keep

import com.normenia.android.mxcore.annotation.URDRegex
import com.normenia.android.mxcore.urd.core.UriCallback
import com.normenia.android.mxcore.urd.core.UriHandler
import com.normenia.android.mxcore.urd.core.UriRequest
import com.yy.android.webapp.YYWebApp

@Keep
@URDRegex(regex = "http(s)?://.*")
class YYHybridUrdUriHandler : UriHandler() {

    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        try {
            YYWebApp.getLauncher().webOptions(request.context, request.uri.toString())
            callback.onComplete(200)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onComplete(500)
        }
    }

    /**
     * Returns true for every request, so only the regex on the class decides which URIs arrive
     * here.
     */
    override fun shouldHandle(request: UriRequest): Boolean {
        return true
    }
}
