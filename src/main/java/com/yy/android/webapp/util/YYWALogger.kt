/*
 * Gates Android log output behind a process-wide flag that starts as false, so nothing is logged
 * until setEnabled(true) is called.
 */
package com.yy.android.webapp.util

import android.text.TextUtils
import android.util.Log

class YYWALogger {
    companion object {
        private var enabled = false

        fun isEnabled(): Boolean {
            return enabled
        }

        fun setEnabled(param: Boolean) {
            enabled = param
        }

        fun logError(msg: String?) {
            // Null or empty messages are dropped even when logging is enabled, and all three
            // levels use the tag WEBAPP.
            if (!TextUtils.isEmpty(msg) && isEnabled()) {
                Log.e("WEBAPP", msg ?: "")
            }
        }

        fun logInfo(msg: String?) {
            if (!TextUtils.isEmpty(msg) && isEnabled()) {
                Log.i("WEBAPP", msg ?: "")
            }
        }

        fun logWarning(msg: String?) {
            if (!TextUtils.isEmpty(msg) && isEnabled()) {
                Log.w("WEBAPP", msg ?: "")
            }
        }
    }
}
