/*
 * A deprecated bridge module that sends one bundle, holding the registration method taken from
 * data, to three backends under three different event names, and it never calls the JavaScript
 * callback.
 */
package club.daltelio.ui.web.module.log

import android.os.Bundle
import club.daltelio.baselibrary.view.IBaseView
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics

@Deprecated("")
class RegisterSuccessModule(
    firebaseAnalytics: FirebaseAnalytics,
    logger: AppEventsLogger
) : BaseLogModule<String?>(firebaseAnalytics, logger) {

    override fun execute(
        baseView: IBaseView,
        data: String?,
        function: CallBackFunction?
    ) {
        val bundle = Bundle()
        // When data is null, the key is stored with a null value.
        bundle.putString("fb_registration_method", data)
        logFacebookEvent("fb_mobile_complete_registration", bundle)
        logEvent("sign_up", bundle)
        logAnalyticsEvent("registucceed", bundle)
    }

}
