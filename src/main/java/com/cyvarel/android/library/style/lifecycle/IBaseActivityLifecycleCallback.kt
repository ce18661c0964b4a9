/*
 * Declares callbacks for an activity's create, resume, pause, stop and destroy events, each
 * receiving the affected activity instance.
 */
package com.cyvarel.android.library.style.lifecycle

import android.app.Activity
import android.os.Bundle

interface IBaseActivityLifecycleCallback {

    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)

    fun onActivityStopped(activity: Activity)

    fun onActivityResumed(activity: Activity)

    fun onActivityPaused(activity: Activity)

    fun onActivityDestroyed(activity: Activity)

}
