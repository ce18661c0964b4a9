/*
 * Answers a page's location request by passing the integer payload as a request code to
 * GpsTracker. Each location result becomes a JSON object with the result code, an empty message
 * and an optional location. That JSON is pushed into the page through window.CFNative.setLocation
 * and also returned through the bridge callback.
 */
package club.daltelio.ui.web.module

import android.location.Location
import androidx.fragment.app.FragmentActivity
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.utils.GpsTracker
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject

class RequestLocationModule : BaseModule<Int> {
    override fun execute(baseView: IBaseView, payload: Int?, callback: CallBackFunction?) {
        // A null payload ends the call at once, so tracking never starts and the callback is never
        // answered.
        val requestCode = payload?.also {} ?: return

        try {
            GpsTracker().startTracking(baseView.context as FragmentActivity ,
                requestCode, object : GpsTracker.LocationChangedListener {
                override fun onLocation(code: Int, location: Location?) {
                    val json = JsonObject().apply {
                        addProperty("code", code)
                        addProperty("message", "")
                        // When no Location arrives, the JSON carries only code and message and has
                        // no location key.
                        location?.also {
                            val locationJson = JsonObject().apply {
                                addProperty("latitude", it.latitude)
                                addProperty("longitude", it.longitude)
                            }
                            add("location", locationJson)
                        }
                    }

                    baseView.webView?.also {
                        it.runJavascript(String.format("window.CFNative.setLocation('%s')", "" + json))
                    }

                    callback?.onCallBack(json.toString())
                }
            })
        } catch (e: Exception) {

        }
    }


}
