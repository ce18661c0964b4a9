/*
 * Default logger that writes to Android Log under the "YYTracker" tag, but only while the tracker
 * config's debug flag is on; otherwise every call is dropped.
 */
package com.yy.android.yytracker

import android.util.Log

object TrackerLogger : ITrackerLogger {

    override fun logError(content: String, e: Throwable?) {
        if (YYTracker.instance.config().debug) {
            if (e != null) {
                Log.e("YYTracker", content, e)
            } else {
                Log.e("YYTracker", content)
            }
        }
    }

    override fun log(content: String) {
        if (YYTracker.instance.config().debug) {
            Log.d("YYTracker", content)
        }
    }
}
