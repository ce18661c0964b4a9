/*
 * Lets JavaScript report that the cart changed: updateCartCount posts an UpdateCartCountEvent on
 * the default EventBus, ignores its params and resolves null right away.
 */
package club.daltelio.rn.modules

import club.daltelio.events.UpdateCartCountEvent

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import org.greenrobot.eventbus.EventBus

class CartModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName() = "RNCart"

    @ReactMethod
    fun updateCartCount(params: ReadableMap, promise: Promise) {
        EventBus.getDefault().post(UpdateCartCountEvent())
        promise.resolve(null)
    }

}
