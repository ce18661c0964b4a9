package club.daltelio.widget

import android.util.ArrayMap

interface View3DListener {
    fun onStateChanged(newState: Int)

    fun onAngleChanged(newAngle: Float)

    fun onVisibilityChanged(newVisibility: Boolean)

    /**
     * Changed parameters arrive as a String-keyed map.
     */
    fun onParamsChanged(params: ArrayMap<String, Any>)
}
