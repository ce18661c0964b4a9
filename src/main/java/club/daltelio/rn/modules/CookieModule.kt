/*
 * Exposes CookieHelper to JavaScript as "RNCookie" to read one cookie by key, read all cookies,
 * write a key-value pair and delete a key. Each method hands its params straight to the helper and
 * resolves with the helper's result or null.
 */
package club.daltelio.rn.modules

import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetUtils

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class CookieModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName() = "RNCookie"

    @ReactMethod
    fun get(params: ReadableMap, promise: Promise) {
        val key = params.getString("key")
        val value = CookieHelper.getCookie2(key)
        promise.resolve(value)
    }

    @ReactMethod
    fun getCookies(params: ReadableMap, promise: Promise) {
        promise.resolve(CookieHelper.getAllCookies())
    }

    @ReactMethod
    fun set(params: ReadableMap, promise: Promise) {
        // Key and value are passed on without null checks. No URL is given here, unlike delete
        // below.
        val key = params.getString("key")
        val value = params.getString("value")
        CookieHelper.putCookie(key, value)
        promise.resolve(null)
    }

    @ReactMethod
    fun delete(params: ReadableMap, promise: Promise) {
        val key = params.getString("key")
        // Deletion is scoped to NetUtils.appUrl, so cookies for other URLs are not touched.
        CookieHelper.deleteCookie(key, NetUtils.appUrl)
        promise.resolve(null)
    }

}
