/*
 * Keeps a process-wide set of registered ReactRootViews so that a root tag can be mapped back to
 * its view; null views are ignored.
 */
package club.daltelio.rn

import com.facebook.react.ReactRootView
import java.util.HashSet

object RootViewManager {
    private val rootViews = HashSet<ReactRootView>()

    fun addRootView( rootView: ReactRootView? ){
        rootView?.let { rootViews.add(it) }
    }

    fun removeRootView( rootView: ReactRootView? ){
        rootView?.let { rootViews.remove(it) }
    }

    fun findRootViewByTag( rootTag: Int ): ReactRootView? {
        // Tags of 0 or below return null without scanning; otherwise the set is searched linearly.
        if (rootTag > 0) {
            for (rootView in rootViews) {
                if (rootView.rootViewTag == rootTag) {
                    return rootView
                }
            }
        }
        return null
    }
}
