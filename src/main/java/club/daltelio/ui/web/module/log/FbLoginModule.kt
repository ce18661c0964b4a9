/*
 * A deprecated bridge module that ignores its data and sends an "fb_login" event to Facebook, to
 * Firebase and to the params logger, and it never calls the JavaScript callback.
 */
package club.daltelio.ui.web.module.log

import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.web.model.AnalyticsData
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics

@Deprecated("")
class FbLoginModule(
    firebaseAnalytics: FirebaseAnalytics,
    logger: AppEventsLogger
) : BaseLogModule<AnalyticsData?>(firebaseAnalytics, logger) {

    override fun execute(
        baseView: IBaseView,
        data: AnalyticsData?,
        function: CallBackFunction?
    ) {
        logFacebookSimpleEvent("fb_login")
        logEvent("fb_login", null)
        // This is the same call that logAnalyticsEvent("fb_login", null) would make.
        LogEventAnalysis.getInstance().logAdjustEventWithParams("fb_login", null)
    }
}
