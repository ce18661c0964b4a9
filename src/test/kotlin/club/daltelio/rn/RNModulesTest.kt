/*
 * Each test calls a native module by its JS name through RNBridge.call, which answers with a value
 * or an error code. It then checks what the module changed outside the bridge: login state,
 * started activities, emitted events, a page's result or a cache file. Calls within one test build
 * on each other, so their order matters.
 */
package club.daltelio.rn

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import club.daltelio.rn.RNBridge.call
import club.daltelio.utils.FileUtil
import com.facebook.react.bridge.ReadableMap
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** One call per module group, made through the host's package list as JS makes it. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RNModulesTest {

    /**
     * Idles the paused main looper after setup, so the page has mounted before the test reads its
     * container or shadow.
     */
    private fun openPage(name: String): RNActivity {
        val page = Robolectric.buildActivity(RNActivity::class.java, Intent().putExtra("initialPage", name)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    @Test
    fun accountIsLoggedInAfterTheLoginInfoArrives() {
        assertEquals(false, call("RNAccount", "isLogin").value)
        val profile = mapOf("uid" to "42", "showAccount" to "42", "authorization" to "token-42",
            "loginEmail" to "ann@mail.example", "sex" to "female", "headIcon" to "")
        // The profile sits at response.body.users.login.userProfileDTO, in the shape of a login
        // response, and a reply code of 0 marks it accepted.
        val reply = call("RNAccount", "setLoginInfo", mapOf("err" to "", "loginType" to 2, "response" to
                mapOf("code" to 0, "body" to mapOf("users" to mapOf("login" to mapOf("userProfileDTO" to profile))))))
        assertEquals(0, (reply.value as ReadableMap).getInt("code"))
        assertEquals(true, call("RNAccount", "isLogin").value)
        // The whole profile is kept, not only a login flag: its email comes back here.
        assertEquals("ann@mail.example", (call("RNAccount", "getLastLoginInfo").value as ReadableMap).getString("loginEmail"))
    }

    @Test
    fun routerOpenURLStartsTheNativeRNScreen() {
        val page = openPage("Home")
        call("RNRouter", "openURL", mapOf("uri" to "cfprime://club/native_rn?initialPage=Search"))
        val next = shadowOf(page).nextStartedActivity
        assertEquals(RNActivity::class.java.name, next.component!!.className)
        // The link's initialPage query parameter becomes the intent extra of the same name that
        // openPage sets.
        assertEquals("Search", next.getStringExtra("initialPage"))
    }

    @Test
    fun broadcastEmitsTheEventAndReturnsItsDataToThePage() {
        val page = openPage("AddressList")
        call("RNBroadcast", "broadcast", mapOf("event" to "ADDRESS_PICKED", "code" to 0,
            "data" to mapOf("id" to "7"), "rootTag" to page.rnContainer.rootViewTag))
        // One call records the event among the emitted ones and, with code 0 and this page's root
        // tag, sets RESULT_OK on the page.
        assertTrue(RNBridge.emittedEvents().contains("ADDRESS_PICKED"))
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The data map travels as a JSON string in the data extra, here {"id":"7"}.
        assertEquals("7", JSONObject(shadowOf(page).resultIntent.getStringExtra("data")!!).getString("id"))
    }

    @Test
    fun appEmitReachesReactNativeListeners() {
        call("RNApp", "emit", mapOf("name" to "CART_CHANGED", "params" to mapOf("count" to 2)))
        assertTrue(RNBridge.emittedEvents().contains("CART_CHANGED"))
    }

    @Test
    fun logKeepsTheNewestJsErrorsFirstWithoutRepeats() {
        call("RNLog", "logJsException", mapOf("error" to "TypeError: a"))
        call("RNLog", "logJsException", mapOf("error" to "TypeError: b"))
        call("RNLog", "logJsException", mapOf("error" to "TypeError: b"))
        val saved = JSONArray(FileUtil.readCacheFile("local_js_exception.txt"))
        // After a, b, b the file holds two entries, because the repeated b is not stored twice.
        assertEquals(2, saved.length())
        // Index 0 holds the latest error, b, and its text is kept under errorInfo.
        assertEquals("TypeError: b", saved.getJSONObject(0).getString("errorInfo"))
    }

    @Test
    fun devicePermissionStatusFollowsTheGrant() {
        assertEquals("denied", call("RNDevice", "getPermissionStatus", mapOf("permissionType" to "CAMERA")).value)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("authorized", call("RNDevice", "getPermissionStatus", mapOf("permissionType" to "CAMERA")).value)
    }

    @Test
    fun shareWithoutAPageIsRejected() {
        // No page is open in this test, and the reply carries the error code "-2", as a string,
        // instead of a value.
        assertEquals("-2", call("RNShare", "share", mapOf("message" to mapOf("title" to "t"))).errorCode)
    }
}
