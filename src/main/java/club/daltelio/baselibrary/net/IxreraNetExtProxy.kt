/*
 * Routes the network library's callbacks into the app: events go to ActionLog, with a null name
 * sent as an empty string, and errors go to Crashlytics.
 */
package club.daltelio.baselibrary.net

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import com.yy.android.lib.net.YYNetExtProxy

class IxreraNetExtProxy : YYNetExtProxy {
    override fun report(name: String?, value: String?) {
        ActionLog.logEvent(name ?: "", value)
    }

    override fun onError(exception: Throwable) {
        Crashlytics.recordException(exception)
    }

    /**
     * BaseRetrofit uses this value as the base URL of its primary Retrofit.
     */
    override fun getAccessToken(): String? {
        return NetUtils.trackUrl
    }

    override fun getSessionId(): String? {
        return NetUtils.eventTrackUrl
    }
}
