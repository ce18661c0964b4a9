/*
 * Lifecycle callback registered by YYTracker.init that asks ONEID to refresh on every activity
 * resume. Foreground changes are ignored.
 */
package com.yy.android.yytracker

import android.app.Activity
import android.app.Application

import com.yy.android.library.kit.util.applifecycle.AppActivityLifeCycleCallback
import com.yy.android.yytracker.business.ONEID

class YYTrackerAcLifecycle(app: Application) : AppActivityLifeCycleCallback {
    override fun onActivityResumed(activity: Activity) {
        ONEID.refreshOneId2()
    }

    override fun onForegroundChanged(top: Boolean, activity: Activity?) {

    }
}
