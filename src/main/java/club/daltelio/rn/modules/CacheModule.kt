/*
 * Gives JavaScript a string cache with optional expiry, in seconds. Values live in the main
 * preference store, while the write time and timeout live in the separate timeout store under
 * "<key>_update_time" and "<key>_timeout". Expiry is checked only when get2 reads a key, and the
 * companion functions can also be called without the bridge.
 */
package club.daltelio.rn.modules

import club.daltelio.baselibrary.utils.PreferenceUtils

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class CacheModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName() = "RNCache"

    @ReactMethod
    fun get(params: ReadableMap, promise: Promise) {
        val key = params.getString(KEY)
        promise.resolve(get2(key!!))
    }

    @ReactMethod
    fun set(params: ReadableMap, promise: Promise) {
        val key = params.getString(KEY)
        val value = params.getString(VALUE)
        // -1 means no expiry. A JavaScript number arrives as a double and is truncated, so 90.7
        // becomes 90.
        var timeout = -1L
        if (params.hasKey(TIMEOUT)) {
            timeout = params.getDouble(TIMEOUT).toLong()
        }
        set2(key!!, value!!, timeout)
        promise.resolve(null)
    }

    @ReactMethod
    fun delete(params: ReadableMap, promise: Promise) {
        val key = params.getString(KEY)
        delete2(key!!)
        promise.resolve(null)
    }

    companion object {
        private const val UPDATE_TIME = "update_time"
        private const val TIMEOUT = "timeout"
        private const val KEY = "key"
        private const val VALUE = "value"

        fun get2(key: String): String? {
            val updateTime = PreferenceUtils.getTimeoutInstance().getLong("${key}_${UPDATE_TIME}", -1L)
            val timeout = PreferenceUtils.getTimeoutInstance().getLong("${key}_${TIMEOUT}", -1L)
            // Example: a value set at second 1000 with timeout 60 is still returned at 1060, but
            // at 1061 it is removed along with its metadata and null is returned. A missing or
            // non-positive timeout never expires.
            if (timeout > 0 && updateTime + timeout < System.currentTimeMillis() / 1000) {
                //cache is stale remove
                PreferenceUtils.getInstance().remove2(key)
                PreferenceUtils.getTimeoutInstance().remove2("${key}_${UPDATE_TIME}")
                PreferenceUtils.getTimeoutInstance().remove2("${key}_${TIMEOUT}")
                return null
            }
            return PreferenceUtils.getInstance().getString(key)
        }

        fun set2(key: String, value: String, timeout: Long) {
            PreferenceUtils.getInstance().setStringAsync(key, value)
            // A non-positive timeout clears earlier expiry data, so a key once stored with a
            // timeout becomes permanent.
            if (timeout > 0) {
                //record current time
                PreferenceUtils.getTimeoutInstance().setLong("${key}_${UPDATE_TIME}", System.currentTimeMillis() / 1000)
                //record timeout
                PreferenceUtils.getTimeoutInstance().setLong("${key}_${TIMEOUT}", timeout)
            } else {
                PreferenceUtils.getTimeoutInstance().remove2("${key}_${UPDATE_TIME}")
                PreferenceUtils.getTimeoutInstance().remove2("${key}_${TIMEOUT}")
            }
        }

        /**
         * Only the value is removed; any timeout entries stay until a later set2 or an expired
         * get2 clears them.
         */
        fun delete2(key: String) {
            PreferenceUtils.getInstance().remove2(key)
        }
    }
}
