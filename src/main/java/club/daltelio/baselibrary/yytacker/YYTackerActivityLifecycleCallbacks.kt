/*
 * Watches every activity's lifecycle to report page impressions and stay times, and to detect when
 * the app leaves or returns to the foreground. Each start records a per-activity start time and
 * raises a started counter. Each stop reports the stay using that time, then drops the entry and
 * lowers the counter. When the counter reaches zero outside a configuration change, the app is
 * marked as in the background, and the next start resets the stat and session state.
 */
package club.daltelio.baselibrary.yytacker

import android.app.Activity
import android.app.Application
import android.os.Bundle
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.utils.PageUtils
import club.daltelio.baselibrary.view.IYYTrackView

object YYTackerActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    private var inBackground = false
    /**
     * Holds the most recent start time of any activity, used when an activity has no entry in
     * startTimes.
     */
    private var startTime: Long = 0L
    private val startTimes = HashMap<Activity, Long>()
    private var startedCount = 0

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        reportPageStart(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startTime = System.currentTimeMillis()
        startTimes[activity] = startTime

        startedCount++
        if (inBackground) {
            inBackground = false
            // 回到前台
            StatEventManager.reset()
            YYTacker.resetSession()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        reportPageStay(activity)
        startTimes.remove(activity)
        // The stay report runs before this decrement, and it uses the start time of this
        // activity.
        startedCount--

        if (startedCount == 0 && !activity.isChangingConfigurations) {
            // 程序进入后台
            inBackground = true
            StatEventManager.trackBackground(activity)
            YYTacker.trackEnterBackground(activity)
        }
    }

    private fun reportPageStart(activity: Activity) {
        // Only activities that implement IYYTrackView are reported; others are ignored here and in
        // reportPageStay.
        if (activity is IYYTrackView) {
            val screenName = activity.getPageName()
            PageUtils.reportPageImpression(activity, screenName)
        }
    }

    private fun reportPageStay(activity: Activity) {
        if (activity is IYYTrackView) {
            val screenName = activity.getPageName()
            PageUtils.reportPageStay(activity, screenName, startTimes[activity] ?: startTime)
        }
    }

}
