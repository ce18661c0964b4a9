package club.daltelio.widget

import android.util.ArrayMap

interface View3DListener {
    fun onFlingDirection(direction: Int)

    fun onZoomChanged(scale: Float)

    fun onLoadingChanged(isLoading: Boolean)

    /**
     * The download result (fromCache, failedURLs) arrives as a String-keyed map.
     */
    fun onDownloadFinished(result: ArrayMap<String, Any>)
}
