/*
 * Activity lifecycle callbacks that do nothing, since every override has an empty body. The
 * constructor is private and no factory is shown, so code outside the class cannot create an
 * instance.
 */
package club.daltelio.baselibrary.statistic

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * desc   : UI生命周期回调
 */
@Deprecated("")
class StatActivityLifecycleCallbacks private constructor() : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
