/*
 * Sends one named event to three kinds of listener: each live web view held by FFWebViewManager,
 * the current React Native context through RCTDeviceEventEmitter, and the EventBusObserver entries
 * stored here. dispatchJson unpacks a JSON string and hands it to postEvent. postEvent builds two
 * copies of the payload: JSON text for the web views and a React Native writable copy for
 * JavaScript. Local observers receive the original object. Web view calls are posted to the main
 * thread, and the rest runs on the caller's thread.
 */
package club.daltelio.events

import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.ui.web.FFWebViewManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import org.json.JSONObject
import java.util.Vector

object EventBusManager {
    /**
     * Observers are matched by exact event name, and each match is called with the unconverted
     * payload.
     */
    private val observers = Vector<EventBusObserver>()

    /**
     * If the text is not JSON, or "name" or "params" is missing, eventName stays empty and
     * postEvent drops the event without dispatching it.
     */
    fun dispatchJson(data: String) {
        var eventName = ""
        var params = ""
        try {
            val json = JSONObject(data)
            eventName = json.getString("name")
            // getString turns a nested object or array into its JSON text, so params reaches
            // postEvent as a String and takes the plain toString branch.
            params = json.getString("params")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        postEvent(eventName, params)
    }

    fun postEvent(eventName: String?, any: Any?) {
        if (eventName == null || eventName.isEmpty()) return
        try {
            val h5Date: String
            val extra2: Any?
            if (any is ReadableMap) {
                h5Date = Gson().toJson(any.toHashMap())
                extra2 = Arguments.createMap().apply { merge(any) }
            } else if (any is ReadableArray) {
                h5Date = Gson().toJson(any.toArrayList())
                extra2 = Arguments.createArray()
                for (item in any.toArrayList()) {
                    // Items of any other type, such as nested maps, lists or nulls, are pushed as
                    // null, so ["a", true, {x:1}] arrives as ["a", true, null].
                    when (item) {
                        is Int -> (extra2 as WritableNativeArray).pushInt(item)
                        is Boolean -> (extra2 as WritableNativeArray).pushBoolean(item)
                        is Double -> (extra2 as WritableNativeArray).pushDouble(item)
                        is String -> (extra2 as WritableNativeArray).pushString(item)
                        else -> (extra2 as WritableNativeArray).pushNull()
                    }
                }
            } else {
                // A null payload becomes the text "null" for web views, and stays null for the
                // emitter and observers.
                h5Date = any.toString()
                extra2 = any
            }
            ThreadUtils.runOnMainThread {
                FFWebViewManager.webViews.forEach { weakRef ->
                    weakRef.get()?.let {
                        it.callHandler(eventName, h5Date) { responseData ->
                            // 这里拿到的data实际上是一个String类型的Response
                        }
                    }
                }
            }

            FFApplication.instance.reactNativeHost.reactInstanceManager.currentReactContext?.let {
                it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, extra2)
            }

            // Snapshot the observers so they are notified outside the lock
            val snapshot = synchronized(this) {
                observers.toTypedArray()
            }
            snapshot.forEach {
                if (it.eventName == eventName) {
                    it.observer.invoke(any)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
