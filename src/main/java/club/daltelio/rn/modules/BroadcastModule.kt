/*
 * Lets JavaScript send a named event back to its own listeners and set the activity result of the
 * screen found from the params' root tag. All work runs on the main thread, and the promise
 * resolves null only after the result is set.
 */
package club.daltelio.rn.modules

import android.app.Activity
import android.content.Intent

import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.rn.base.ReactNativeJson

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class BroadcastModule(private val reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName() = "RNBroadcast"

    @ReactMethod
    fun broadcast(params: ReadableMap, promise: Promise) {
        ThreadUtils.runOnMainThread {
            // Every key is optional: without "event" nothing is emitted, and without "code" the
            // value -1 leads to a cancelled result.
            val event = if (params.hasKey("event")) params.getString("event") else null
            val data = if (params.hasKey("data")) params.getMap("data") else null
            val code = if (params.hasKey("code")) params.getInt("code") else -1
            // The whole params map, not only "data", is emitted as the event payload.
            event?.let { eventName ->
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(eventName, Arguments.makeNativeMap(params.toHashMap()))

            }
            val rootTag = getRootTag(params)
            // When no activity is found, setResult is skipped but the promise still resolves.
            val activity = getTopActivity(rootTag)
            // Only code 0 returns RESULT_OK, with "data" serialized as a JSON string extra. Any
            // other code gives RESULT_CANCELED with no intent.
            if (code == 0) {
                val intent = Intent()
                val jsonObj = ReactNativeJson.toJsonObject(data)
                intent.putExtra("data", jsonObj.toString())
                activity?.setResult(Activity.RESULT_OK, intent)
            } else {
                activity?.setResult(Activity.RESULT_CANCELED, null)
            }
            promise.resolve(null)
        }
    }

}
