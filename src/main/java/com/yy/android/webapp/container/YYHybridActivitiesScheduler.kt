/*
 * Keeps an ordered list of soft references to the app's activities, fed by lifecycle callbacks
 * after register. Index 0 is the most recently created or resumed activity, and the last entry is
 * the oldest, treated as the root. popToIndex, popToUrl and finishExceptRoot use that order to
 * finish the activities above a target and hand result data to the target when it is an
 * IYYWebAppContainer. The pop methods only call finish; entries leave the list when
 * onActivityDestroyed runs.
 */
package com.yy.android.webapp.container

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.yy.android.webapp.util.YYWALogger
import java.lang.ref.SoftReference

object YYHybridActivitiesScheduler : Application.ActivityLifecycleCallbacks {
    /**
     * A soft reference, so getApplicationContext returns null before register or after the
     * reference is cleared.
     */
    private var applicationRef: SoftReference<Application>? = null
    private val activityRefs = ArrayList<SoftReference<Activity>>()

    /**
     * Closes |index| entries from the top and shows the next one, e.g. with four entries and index
     * -2 it finishes entries 0 and 1 and shows entry 2. A larger count stops at the last entry,
     * which is always kept. A non-negative index or a single entry returns false.
     */
    fun popToIndex(index: Int, resultData: Any?): Boolean {
        var success = false
        val taskNum = Math.abs(index)
        if (index <= -1 && activityRefs.size > 1) {
            try {
                val activityRefsToClose = ArrayList<Activity?>()
                var activityToShow: Activity? = null
                for (i in 0 until activityRefs.size) {
                    val sr = activityRefs[i]
                    if (i >= taskNum || i == activityRefs.size - 1) {
                        //要显示的
                        activityToShow = sr?.get()
                        break
                    } else {
                        //要关闭的
                        activityRefsToClose.add(sr?.get())
                    }
                }
                activityToShow?.let {
                    // Result data goes only to web app containers; if the reference is cleared
                    // nothing is shown, but the closing still happens.
                    if (it is IYYWebAppContainer) {
                        YYWALogger.logInfo("activityToShow = ${it.jsBridge.viewId}")
                        it.setResultData(resultData)
                    }
                }
                activityRefsToClose.forEach {
                    it?.finish()
                }
                activityRefsToClose.clear()
                success = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return success
    }

    fun popToUrl(urlPattern: String, resultData: Any?): Boolean {
        var success = false
        if (activityRefs.size > 1 && !TextUtils.isEmpty(urlPattern)) {
            try {
                var activityToShow: Activity? = null
                var indexToShow = -1
                // Every entry is scanned and the last match wins, so the oldest matching page is
                // chosen.
                activityRefs.forEachIndexed { index, sr ->
                    val container = sr?.get()
                    if (container is IYYWebAppContainer && container.getUrl()?.contains(urlPattern) == true) {
                        activityToShow = container
                        indexToShow = index
                    }
                }
                // Index 0 means the top page itself matched, so, as with no match, the method
                // returns false.
                if (indexToShow > 0) {
                    //保留showIndex之后的
                    val activityRefsToClose = ArrayList<SoftReference<Activity>>()
                    for (i in 0 until indexToShow) {
                        activityRefsToClose.add(activityRefs[i])
                    }
                    activityToShow?.let {
                        if (it is IYYWebAppContainer) {
                            YYWALogger.logInfo("activityToShow = ${it.jsBridge.viewId}")
                            it.setResultData(resultData)
                        }
                    }
                    activityRefsToClose.forEach {
                        val activity = it?.get()
                        activity?.finish()
                    }
                    activityRefsToClose.clear()
                    success = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return success
    }

    /**
     * Finishes every live entry except the last and returns that last activity, or null when the
     * list is empty or its reference has been cleared.
     */
    fun finishExceptRoot(): Activity? {
        var rootActivity: Activity? = null
        if (activityRefs.isNotEmpty()) {
            val activityRefsToClose = ArrayList<Activity?>()
            val rootActivityRef = activityRefs.last()
            activityRefs.forEach {
                if (it?.get() == null || it == activityRefs.last()) {
                    //null的，忽略
                    return@forEach
                }
                activityRefsToClose.add(it.get())
            }
            activityRefsToClose.forEach {
                it?.finish()
            }
            rootActivity = rootActivityRef?.get()
        }
        return rootActivity
    }

    fun getApplicationContext(): Context? {
        return applicationRef?.get()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // New activities go to the front, which keeps the newest-first order.
        activityRefs.add(0, SoftReference(activity))
        YYWALogger.logInfo( "activities num = ${activityRefs.size}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The last reference pointing to this activity is removed, and runCatching absorbs any
        // failure.
        runCatching {
            var activityRef: SoftReference<Activity>? = null
            activityRefs.forEach {
                if (it?.get() == activity) {
                    activityRef = it
                }
            }
            activityRef?.let {
                activityRefs.remove(it)
            }
            YYWALogger.logInfo( "activities num = ${activityRefs.size}")
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Moves an already tracked activity to the front; an activity not in the list is not
        // added. The returns exit onActivityResumed because runCatching is inline.
        runCatching {
            if (activityRefs.isEmpty()) {
                return
            }
            if (activityRefs[0]?.get() == activity) {
                return
            }
            // 将已存在的页面移到栈顶
            var activityRef: SoftReference<Activity>? = null
            activityRefs.forEach {
                if (it?.get() == activity) {
                    activityRef = it
                }
            }
            activityRef?.let {
                activityRefs.remove(it)
                activityRefs.add(0, it)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    fun register(application: Application) {
        applicationRef = SoftReference(application)
        try {
            // Unregistering first keeps repeated register calls from adding the callbacks twice.
            application.unregisterActivityLifecycleCallbacks(this)
        } catch (e: Exception) {
        }
        try {
            application.registerActivityLifecycleCallbacks(this)
        } catch (e: Exception) {
        }
    }
}
