/*
 * Maps a URL to the app url of the first manifest-map entry whose app url the URL starts with. It
 * returns an empty string when nothing matches or when the map is null or empty.
 */
package com.yy.android.webapp.offline

import android.text.TextUtils
import com.yy.android.webapp.YYWebApp
import io.reactivex.functions.Function

internal class VirtualUrlDomainMapper<T, R> : Function<String, String> {
    /**
     * This must be assigned before apply runs, or reading it throws.
     */
    lateinit var interceptor: YYOfflineRequestInterceptor
    override fun apply(url: String): String {
        var virtual = ""
        val entities = YYWebApp.offlineManager.getManifestMap()
        if (!entities.isNullOrEmpty()) {
            for ((miniAppId, _) in entities) {
                if (TextUtils.isEmpty(miniAppId)) continue
                if (interceptor.matchesDomain(miniAppId, url)) {
                    virtual = YYWebApp.buildAppUrl(miniAppId)
                    // The first match in the map's iteration order wins.
                    break
                }
            }
        } else {
            try {
                throw NullPointerException("cannot find webapps config!")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return virtual
    }

}
