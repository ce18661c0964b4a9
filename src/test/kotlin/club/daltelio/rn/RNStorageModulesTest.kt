/*
 * Calls the cache, cookie and cart modules directly by reflection. call finds the @ReactMethod of
 * that name, hands it the params as a native map with a PromiseImpl, and returns what the promise
 * settled with. Expiry is tested by rewinding the stored write time instead of waiting.
 */
package club.daltelio.rn

import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.events.UpdateCartCountEvent
import club.daltelio.rn.modules.CacheModule
import club.daltelio.rn.modules.CartModule
import club.daltelio.rn.modules.CookieModule
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The storage module group (RNCache, RNCookie) and RNCart, called as the bridge calls them: the
 * @ReactMethod by its name with a map of params and a promise.
 */
@RunWith(RobolectricTestRunner::class)
class RNStorageModulesTest {

    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())

    /** The resolved value, or the rejection. */
    private fun call(module: NativeModule, method: String, params: Map<String, Any?> = emptyMap()): Any? {
        // The string marker survives only if the method never settles the promise, so resolving
        // with null, as updateCartCount must, still reads as null.
        var result: Any? = "unsettled"
        val target = module.javaClass.methods.first { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        // Assumes the method takes (ReadableMap, Promise). Resolve keeps its first argument and
        // reject keeps the whole argument list, so a rejection comes back as a List.
        target.invoke(module, Arguments.makeNativeMap(params),
                PromiseImpl(Callback { args -> result = args.firstOrNull() }, Callback { args -> result = args.toList() }))
        // Read right after invoke, so only a promise settled before invoke returns is seen.
        return result
    }

    @Test
    fun cacheKeepsAValueUntilItsTimeoutHasPassed() {
        val cache = CacheModule(context)
        // timeout is in seconds, passed as a JS number.
        call(cache, "set", mapOf("key" to "coupon", "value" to "A1", "timeout" to 60.0))
        assertEquals("A1", call(cache, "get", mapOf("key" to "coupon")))
        // the entry was written 61 seconds ago
        PreferenceUtils.getTimeoutInstance().setLong("coupon_update_time", System.currentTimeMillis() / 1000 - 61)
        // The entry was written 61 s ago against a 60 s timeout; since 61 > 60 it has expired, and
        // get resolves with null.
        assertNull(call(cache, "get", mapOf("key" to "coupon")))
    }

    @Test
    fun cacheWithoutTimeoutKeepsTheValueUntilDeleted() {
        val cache = CacheModule(context)
        call(cache, "set", mapOf("key" to "lang", "value" to "en"))
        assertEquals("en", call(cache, "get", mapOf("key" to "lang")))
        call(cache, "delete", mapOf("key" to "lang"))
        // a key that is not stored reads as an empty string (an expired one as null)
        assertEquals("", call(cache, "get", mapOf("key" to "lang")))
    }

    @Test
    fun cookieSetThenGet() {
        val cookies = CookieModule(context)
        call(cookies, "set", mapOf("key" to "currency", "value" to "INR"))
        assertEquals("INR", call(cookies, "get", mapOf("key" to "currency")))
    }

    /**
     * Starts at zero for every test, since JUnit creates a new instance for each.
     */
    private var cartEvents = 0

    /**
     * Default POSTING delivery runs this on the posting thread, so the count is updated before
     * call returns.
     */
    @Subscribe
    fun onCartCount(event: UpdateCartCountEvent) {
        cartEvents++
    }

    @Test
    fun cartUpdateAsksForANewCartCount() {
        EventBus.getDefault().register(this)
        try {
            assertNull(call(CartModule(context), "updateCartCount"))
            assertEquals(1, cartEvents)
        } finally {
            // Unregistered in finally, so a failed assertion does not leave this object on the
            // process-wide default bus.
            EventBus.getDefault().unregister(this)
        }
    }
}
