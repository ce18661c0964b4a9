/*
 * Logs a fixed "url_changed" event by calling logFacebookSimpleEvent and then logEvent with a null
 * Bundle, each time the bridge calls trackUrlChanged.
 */
package club.daltelio.ui.web.module.log

import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.web.model.AnalyticsData
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics

@Deprecated("")
class UrlChangedModule(firebaseAnalytics: FirebaseAnalytics, logger: AppEventsLogger) : BaseLogModule<AnalyticsData>(firebaseAnalytics, logger) {
    fun trackUrlChanged(baseView: IBaseView, bean: AnalyticsData?, callbackFunction: CallBackFunction?) {
        super.logFacebookSimpleEvent("url_changed")
        super.logEvent("url_changed", null)
    }
}
