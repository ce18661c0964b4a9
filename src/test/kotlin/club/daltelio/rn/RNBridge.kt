/*
 * Lets tests call React Native native modules as the JS side would and collects what came back.
 * call looks the module up on the running catalyst instance, picks its @ReactMethod by name,
 * passes the params as a native map plus a promise whose two callbacks fill a Reply, and idles the
 * main looper before returning. emittedEvents reads the names of events the native code emitted to
 * JS.
 */
package club.daltelio.rn

import android.os.Looper
import club.daltelio.FFApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.robolectric.Shadows.shadowOf

/** What a JS caller got back: the resolved value, or the rejection's code. */
class Reply {
    /**
     * Set by either callback, so a Reply that is still unsettled after call returned means the
     * promise had not settled by then.
     */
    var settled = false
    var value: Any? = null
    var errorCode: String? = null
}

/**
 * Calls native modules the way the React Native bridge does: the module is found by its JS name
 * among those the application's host built from its package list, the @ReactMethod by name, and
 * the promise is built from a resolve and a reject callback.
 */
object RNBridge {
    val catalyst: CatalystInstance
        get() = FFApplication.instance.reactNativeHost.reactInstanceManager.currentReactContext!!.catalystInstance

    fun call(module: String, method: String, params: Map<String, Any?> = emptyMap()): Reply {
        val nativeModule = catalyst.getNativeModule(module)
        // first throws NoSuchElementException when the module has no public @ReactMethod with this
        // name; for overloads it takes whichever match comes first.
        val target = nativeModule.javaClass.methods.first {
            it.name == method && it.isAnnotationPresent(ReactMethod::class.java)
        }
        val reply = Reply()
        // Resolve keeps the first argument, or null when there is none; reject reads the "code"
        // field from its first argument, which must be a ReadableMap.
        val promise = PromiseImpl(Callback { args -> reply.settled = true; reply.value = args.firstOrNull() },
            Callback { args -> reply.settled = true; reply.errorCode = (args[0] as ReadableMap).getString("code") })
        // The method is invoked with exactly a map and a promise, so this only fits @ReactMethods
        // taking (ReadableMap, Promise).
        target.invoke(nativeModule, Arguments.makeNativeMap(params), promise)
        // Only main-thread work is drained, so a promise settled from another thread may still be
        // unsettled when the Reply is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /** Names of the events native code emitted to JS through the device event emitter. */
    fun emittedEvents(): List<String> =
        catalyst.jsCalls.filter { it.method == "emit" }.map { it.args[0] as String }
}
