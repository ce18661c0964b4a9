/*
 * Looks up classes by name through reflection and calls their static methods with the activity:
 * fetching a push token, setting up analytics and reporting one event, then setting up location
 * and requesting it. The first missing class or method, or the first exception thrown by a call,
 * stops the remaining steps without any report.
 */
package club.daltelio.utils

import android.app.Activity

object HWHelper {
    fun initHuaweiServices(activity: Activity) {
        try {
            // Huawei Mobile Services push token
            val hwPushClass = Class.forName("com.ixrera.hms.HWPush")
            // getDeclaredMethod also finds non-public methods but only those declared on the class
            // itself; the later lookups use getMethod, which finds only public methods, inherited
            // ones included.
            val getToken = hwPushClass.getDeclaredMethod("getToken", Activity::class.java)
            getToken.invoke(null, activity)

            // Huawei Analytics
            val hwAnalyticsClass = Class.forName("com.ixrera.hms.HWAnalytics")
            val initConfig = hwAnalyticsClass.getMethod("initConfig", Activity::class.java)
            val report = hwAnalyticsClass.getMethod("reportEvent", String::class.java, String::class.java)
            initConfig.invoke(null, activity)
            report.invoke(null, "test", "value")

            // Huawei Location
            val hwLocationClass = Class.forName("com.ixrera.hms.HWLocation")
            val locationInitConfig = hwLocationClass.getMethod("initConfig", Activity::class.java)
            val getLocation = hwLocationClass.getMethod("location", Activity::class.java)
            locationInitConfig.invoke(null, activity)
            getLocation.invoke(null, activity)
        } catch (e: Exception) {
            // reflection failures are ignored
        }
    }
}
