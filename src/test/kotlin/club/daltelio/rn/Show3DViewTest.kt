package club.daltelio.rn

import android.widget.ImageView
import club.daltelio.rn.modules.show3d.Show3DViewManager
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The 3D product viewer: built by its view manager, its props set as the UI manager sets them. */
@RunWith(RobolectricTestRunner::class)
class Show3DViewTest {

    @Test
    fun resizeModeSetsTheScaleTypeAndAnUnknownModeIsRefused() {
        val manager = Show3DViewManager()
        val app = RuntimeEnvironment.getApplication()
        val view = manager.createView(ThemedReactContext(ReactApplicationContext(app), app))
        // through the @ReactProp setter of that name
        fun setProp(name: String, value: Any) = manager.javaClass.methods
                .first { it.getAnnotation(ReactProp::class.java)?.name == name }.invoke(manager, view, value)
        setProp("resizeMode", "cover")
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.scaleType)
        setProp("resizeMode", "contain")
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.scaleType)
        val wrong = runCatching { setProp("resizeMode", "tile") }.exceptionOrNull()?.cause
        assertTrue(wrong is JSApplicationIllegalArgumentException)
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.scaleType)
    }
}
