/*
 * Robolectric tests that reach the app's React Native host three ways: through a routed deep link,
 * through a fragment tab, and through the 3D view manager that the bridge exposes. The main looper
 * is paused, so each test idles it after setup, letting posted mounting work finish before any
 * view is read. Output is compared via texts, which flattens a view tree into the strings of its
 * TextViews.
 */
package club.daltelio.rn

import android.net.Uri
import android.widget.ImageView
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import club.daltelio.FFApplication
import club.daltelio.rn.modules.show3d.Show3DViewManager
import club.daltelio.routerinterceptors.RNRouterInterceptor
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * The application hosts React Native: RN routes and tabs show the module they were opened with, and
 * the host builds the 3D viewer the package registers.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RNHostTest {

    /**
     * Walks the tree depth-first in child order: a TextView gives its text, a ViewGroup gives its
     * children's results joined, and anything else gives nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anRNRouteOpensThePageNamedByItsInitialPage() {
        val app = RuntimeEnvironment.getApplication()
        val link = Uri.parse("cfprime://club/native_rn?initialPage=ProductDetail&id=9")
        // The interceptor must claim the link, and the next line relies on this call having
        // started an activity.
        assertEquals(true, RNRouterInterceptor.shouldIntercept(app, link, link.path))
        val page = Robolectric.buildActivity(RNActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the initialPage value reaches the page text; id=9 does not appear in it.
        assertEquals(listOf("React Native page: ProductDetail"), texts(page.rnContainer))
        // Looking up the container's own root tag must return this very container.
        assertEquals(page.rnContainer, RootViewManager.findRootViewByTag(page.rnContainer.rootViewTag))
    }

    @Test
    fun aTabFragmentShowsItsModule() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = RNFragment.newInstance("Cart", null)
        // commitNow adds the fragment synchronously, so its view exists before the idle.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val root: ReactRootView = tab.rootView!!
        assertEquals(listOf("React Native page: Cart"), texts(root))
    }

    @Test
    fun theHostBuilds3DViewsAndSetsTheirProps() {
        val manager = RNBridge.catalyst.getNativeModule("Viewer3DSKUView") as Show3DViewManager
        // The cast throws if the host has no current React context yet.
        val context = FFApplication.instance.reactNativeHost.reactInstanceManager.currentReactContext as ReactApplicationContext
        val view = manager.createView(ThemedReactContext(context, context))
        // props are set the way the UI manager sets them: through the @ReactProp setter of that name
        fun setProp(name: String, value: Any) = manager.javaClass.methods
                .first { it.getAnnotation(ReactProp::class.java)?.name == name }.invoke(manager, view, value)
        setProp("resizeMode", "cover")
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.scaleType)
        // Reflection wraps what the setter throws, so cause is the setter's own exception; tile is
        // not an accepted resizeMode.
        val wrong = runCatching { setProp("resizeMode", "tile") }.exceptionOrNull()?.cause
        assertTrue(wrong is JSApplicationIllegalArgumentException)
        // The rejected value leaves the earlier scale type in place.
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.scaleType)
    }
}
