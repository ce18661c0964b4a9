/*
 * Exposes the Show3DWeight widget to React Native as a native view, copies JS props onto the
 * widget and sends widget callbacks back to JavaScript as device events. Setting a non-empty
 * imageURLs installs a listener whose four callbacks each emit an event whose name ends with the
 * view's id, so JS subscribes per view instance. Resize-mode strings are translated through a
 * companion lookup table that throws on unknown values. When React drops a view, the base class
 * teardown runs before the widget's own resources are released.
 */
package club.daltelio.rn.modules.show3d

import android.util.ArrayMap
import android.widget.ImageView
import club.daltelio.widget.Show3DWeight
import club.daltelio.widget.View3DListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class Show3DViewManager : SimpleViewManager<Show3DWeight>() {

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(reactContext: ThemedReactContext): Show3DWeight {
       return Show3DWeight(reactContext)
    }

    /**
     * Called once for each view React removes; the widget's own cleanup runs after the base class
     * teardown.
     */
    override fun onDropViewInstance(view: Show3DWeight) {
        super.onDropViewInstance(view)
        view.releaseResources()
    }

    override fun receiveCommand(view: Show3DWeight, commandId: Int, args: ReadableArray?) {
    }

    override fun getExportedViewConstants(): MutableMap<String, Any>? {
        // JS reads this as the constant VERSION, currently 1.
        return MapBuilder.builder<String, Any>()
                .put("VERSION", VERSION)
                .build()
    }

    @ReactProp(name = "initFrameIndex")
    fun initFrameIndex(view: Show3DWeight, initFrameIndex:Int) {
        view.initFrameIndex = initFrameIndex
    }

    @ReactProp(name = "imageURLs")
    fun setImageURLs(view: Show3DWeight, args: ReadableArray) {
        // An empty array leaves the current listener, image list and playback untouched.
        if (args.size() > 0) {
            // Each non-empty update replaces the listener, and each callback captures this view so
            // the events it sends carry this view's id.
            view.view3DListener = object : View3DListener {
                override fun onFlingDirection(direction: Int) {
                    sendScroll(view, direction)
                }

                override fun onZoomChanged(scale: Float) {
                    sendZoom(view, scale)
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                    sendLoading(view, isLoading)
                }

                override fun onDownloadFinished(data: ArrayMap<String, Any>) {
                    sendDownloadFinished(view, data)
                }

            }

            // Clearing first makes the new array replace the old list instead of appending to it;
            // each element is cast to String, so a non-string entry throws ClassCastException.
            view.imgList.clear()
            for (it in args.toArrayList()) {
                view.imgList.add(it as String)
            }
            // Playback starts only after the list has been filled with the new URLs.
            view.startPlay()
        }
    }

    /**
     * The event name is a fixed prefix plus view.id, so a view with id 42 emits
     * "cfViewer3DScroll42" with payload {direction: change}; the cast requires the view's context
     * to be a ReactContext, which holds for views built in createViewInstance.
     */
    fun sendScroll(view: Show3DWeight, change: Int) {
        val params = ArrayMap<String, Any>()
        params["direction"] = change
        val reactContext = view.context as ReactContext
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("cfViewer3DScroll${view.id}", Arguments.makeNativeMap(params))
    }

    fun sendZoom(view: Show3DWeight, scale: Float) {
        val params = ArrayMap<String, Any>()
        // The payload key is capitalised, so JS listeners must read "Zoom", not "zoom".
        params["Zoom"] = scale
        val reactContext = view.context as ReactContext
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("cfViewer3DZoom${view.id}", Arguments.makeNativeMap(params))
    }

    fun sendLoading(view: Show3DWeight, isLoading: Boolean) {
        val params = ArrayMap<String, Any>()
        // A view with id 42 emits "cfViewer3DLoading42" with payload {loading: isLoading}.
        params["loading"] = isLoading
        val reactContext = view.context as ReactContext
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("cfViewer3DLoading${view.id}", Arguments.makeNativeMap(params))
    }

    fun sendDownloadFinished(view: Show3DWeight, data: ArrayMap<String, Any>) {
        // The widget's map is sent as the payload unchanged, with no keys added.
        val reactContext = view.context as ReactContext
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("cfViewer3DDownloadFinished${view.id}", Arguments.makeNativeMap(data))
    }

    @ReactProp(name = "originImageURLs")
    fun setOriginImageURLs(view: Show3DWeight, args: ReadableArray) {
        // Works like setImageURLs but leaves the listener alone and calls startOriginImage once
        // the list is refilled.
        if (args.size() > 0) {
            view.originImageURLs.clear()
            for (it in args.toArrayList()) {
                view.originImageURLs.add(it as String)
            }
            view.startOriginImage()
        }
    }

    @ReactProp(name = "resizeMode")
    fun setResizeMode(view: Show3DWeight, resizeModeOrdinalString: String) {
        // For example "cover" becomes CENTER_CROP; an unknown string such as "fill" throws inside
        // parseScaleType, so scaleType is never assigned for it.
        val resizeMode = parseScaleType(resizeModeOrdinalString)
        if (resizeMode != null) {
            view.scaleType = resizeMode
        }
    }

    @ReactProp(name = "autoPlay")
    fun autoPlay(view: Show3DWeight, autoPlay:Boolean) {
        // The flag is stored either way; false also stops any running playback at once, while true
        // does not start playback here.
        view.initAutoPlay = autoPlay
        if (!autoPlay) view.stopAutoPlay()
    }

    @ReactProp(name = "autoReverse")
    fun autoReverse(view: Show3DWeight, autoReverse:Boolean) {
        view.setAutoReverse(autoReverse)
    }

    @ReactProp(name = "frameInterval")
    fun frameInterval(view: Show3DWeight, frameInterval:Float) {
        view.frameInterval = frameInterval
    }

    @ReactProp(name = "showGuideAnimation")
    fun setShowGuideAnimation(view: Show3DWeight, showGuideAnimation:Boolean) {
        view.showGuideAnimation = showGuideAnimation
    }


    @ReactProp(name = "preloadImageCount")
    fun preloadImageCount(view: Show3DWeight, preloadImageCount:Int) {
        view.preloadImageCount = preloadImageCount
    }

    @ReactProp(name = "zoomEnable")
    fun zoomEnable(view: Show3DWeight, zoomEnable:Boolean) {
        view.setZoomEnable(zoomEnable)
    }

    @ReactProp(name = "minimumZoomScale")
    fun minimumZoomScale(view: Show3DWeight, minimumZoomScale:Float) {
        view.minimumZoomScale = minimumZoomScale
    }

    @ReactProp(name = "maximumZoomScale")
    fun maximumZoomScale(view: Show3DWeight, maximumZoomScale:Float) {
        view.maximumZoomScale = maximumZoomScale
    }

    @ReactProp(name = "separatedImageCount")
    fun setSeparatedImageCount(view: Show3DWeight, separatedImageCount:Int) {
        view.separatedImageCount = separatedImageCount
    }

    @ReactMethod
    fun play(view: Show3DWeight) {
        // play resumes autoplay, pause stops it and reset shows the initial frame, each acting
        // only on the given view.
        view.restartAutoPlay()
    }

    @ReactMethod
    fun pause(view: Show3DWeight) {
        view.stopAutoPlay()
    }


    @ReactMethod
    fun reset(view: Show3DWeight) {
        view.showInitialFrame()
    }

    companion object {
        private const val TAG = "Show3DViewManager"
        private const val REACT_CLASS = "Viewer3DSKUView"
        private const val VERSION = 1

        /**
         * Maps the four JS resize strings to ImageView scale types, filled in the init block of an
         * anonymous HashMap subclass.
         */
        private val IMAGE_RESIZE_MODE_MAP = object:HashMap<String, ImageView.ScaleType>() {
            init {
                put("contain", ImageView.ScaleType.FIT_CENTER)
                put("cover", ImageView.ScaleType.CENTER_CROP)
                put("stretch", ImageView.ScaleType.FIT_XY)
                put("center", ImageView.ScaleType.CENTER_INSIDE)
            }
        }

        fun getResizeModeMap(): HashMap<String, ImageView.ScaleType> {
            return this.IMAGE_RESIZE_MODE_MAP
        }

        // Looks up propValue in map; an unknown value is reported to JS as an invalid prop.
        fun <T> requireProp(propName: String, defaultPropValue: String, map: Map<String, T>, propValue: String): T {
            // Lookup is an exact, case-sensitive key match, so "Cover" is rejected even though
            // "cover" is accepted.
            val prop = map[propValue]
            if (prop == null) {
                throw JSApplicationIllegalArgumentException("Show3DView, invalid $propName : $propValue")
            }
            // After the null check, Kotlin smart-casts prop to non-null T.
            return prop
        }

        fun parseScaleType(propValue: String): ImageView.ScaleType? {
            // The error message names the prop, e.g. "Show3DView, invalid resizeMode : fill";
            // although declared nullable, the result is never null.
            return requireProp("resizeMode", "contain", getResizeModeMap(), propValue)
        }
    }
}
