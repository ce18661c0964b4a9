/*
 * Shared base for the React Native bridge modules: builds code/message response maps and maps a JS
 * "rootTag" to the activity hosting that root view.
 */
package club.daltelio.rn.modules

import android.app.Activity
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.RootViewManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

abstract class ReactBaseModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    fun getResponse(code: Int, message: String = ""): WritableMap {
        val res = Arguments.createMap()
        res.putInt("code", code)
        res.putString("message", message)
        return res
    }

    /**
     * A missing "rootTag" yields 0, which both lookups below treat as no tag.
     */
    fun getRootTag(params: ReadableMap): Int {
        return if (params.hasKey("rootTag")) {
            params.getInt("rootTag")
        } else {
            0
        }
    }

    fun getRootTagActivity(rootTag: Int = 0): Activity? {
        if (rootTag > 0) {
            val rootView = RootViewManager.findRootViewByTag(rootTag)
            val context = rootView?.context
            if (context is BaseActivity) {
                return context
            }
        }
        return null
    }

    /**
     * Same lookup as getRootTagActivity, but when the tag is 0 or negative, or its root view is
     * not hosted by a BaseActivity, it falls back to BaseActivity.getCurrent() instead of null.
     */
    fun getTopActivity(rootTag: Int = 0): Activity? {
        if (rootTag > 0) {
            val rootView = RootViewManager.findRootViewByTag(rootTag)
            val context = rootView?.context
            if (context is BaseActivity) {
                return context
            }
        }
        return BaseActivity.getCurrent()
    }

}
