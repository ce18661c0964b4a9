/*
 * Deprecated bridge that sends log lines to Firebase Crashlytics and named events to Firebase
 * Analytics.
 */
package club.daltelio.baselibrary.exception

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.yy.android.library.kit.util.applifecycle.AppContext

@Deprecated("")
object Crashlytics {
    fun recordException(exception: Throwable) {}

    fun logMessage(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }


    fun logEvent2(event: String, bundle: Bundle) {
        // Looks up the Analytics instance on each call, using the process context from AppContext.
        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(event,bundle)
    }

}
