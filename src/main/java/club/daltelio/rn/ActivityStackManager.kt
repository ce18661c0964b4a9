/*
 * Limits how many instances of chosen pages stay open and refreshes remote config when the app
 * moves between foreground and background. Each PageStackConfig pairs a page name with a limit and
 * its live activities. Creation appends to the matching stacks, passing the limit finishes the
 * oldest, and destruction removes the activity. A running count of started activities tells when
 * none are visible; the callbacks fire only once this object is registered with the Application.
 */
package club.daltelio.rn

import android.app.Activity
import android.app.Application
import android.os.Bundle

import club.daltelio.utils.config.DownloadUtils

object ActivityStackManager : Application.ActivityLifecycleCallbacks {

    /**
     * ProductDetail may keep two instances open, every other listed page one.
     */
    private val pageStacks = ArrayList<PageStackConfig>()
    private var startedActivityCount = 0
    private var inBackground: Boolean = false

    init {
        pageStacks.add(PageStackConfig("ProductDetail", 2, ArrayList()))
        pageStacks.add(PageStackConfig("SearchResult", 1, ArrayList()))
        pageStacks.add(PageStackConfig("Search", 1, ArrayList()))
        pageStacks.add(PageStackConfig("IM", 1, ArrayList()))
        pageStacks.add(PageStackConfig("ChatList", 1, ArrayList()))
    }

    /**
     * finish() does not remove the activity; it leaves list[0] only when onActivityDestroyed runs.
     * For example, a third ProductDetail gives size 3 > 2 and finishes the first.
     */
    private fun addActivityToStack(activity: Activity, it: PageStackConfig) {
        it.list.add(activity)
        if (it.list.size > it.size) {
            it.list[0].finish()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // React Native activities match by mainComponentName, and any with isProductList also
        // counts against SearchResult, so one activity can enter two stacks.
        if (activity is RNActivity) {
            for (it in pageStacks) {
                if (it.name == activity.mainComponentName) {
                    addActivityToStack(activity, it)
                } else if (it.name == "SearchResult" && activity.isProductList) {
                    addActivityToStack(activity, it)
                }
            }
        } else {
            // Native activities match by simple class name.
            for (it in pageStacks) {
                if (activity::class.java.simpleName == it.name) {
                    addActivityToStack(activity, it)
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        if (inBackground) {
            inBackground = false
            DownloadUtils.downloadConfig()
            DownloadUtils.downloadWebConfig()
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivityCount--
        if (startedActivityCount == 0 && !activity.isChangingConfigurations) {
            inBackground = true
            DownloadUtils.downloadConfig()
            DownloadUtils.downloadWebConfig()
        }
    }


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Removes the activity from every stack that holds it.
        pageStacks
                .filter { it.list.contains(activity) }
                .forEach {
                    it.list.remove(activity)
                }
    }
}
