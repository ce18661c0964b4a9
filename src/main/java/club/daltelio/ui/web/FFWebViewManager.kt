/*
 * Tracks created FFWebView instances in a shared registry of soft references and tears them down
 * on request. createWebView builds a view for an IBaseView and records it; destroyView drops it
 * from the registry, detaches it from its parent, then stops, clears and destroys it.
 */
package club.daltelio.ui.web

import android.view.ViewGroup

import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.view.IBaseView

import java.lang.ref.SoftReference
import java.util.Vector

class FFWebViewManager {
    companion object {
        /**
         * Soft references let the garbage collector reclaim views that were never passed to
         * destroyView.
         */
        val webViews = Vector<SoftReference<FFWebView>>()

        @JvmStatic
        fun destroyView(view: FFWebView?) {
            if (view == null) return
            webViews.removeAll { it.get() == view }
            if (view.parent != null && view.parent is ViewGroup) {
                (view.parent as ViewGroup).removeView(view)
            }
            // remove from parent first, then release resource
            try {
                // Any exception here is swallowed, so a failing step skips the remaining teardown
                // without reaching the caller.
                view.run {
                    release()
                    stopLoading()
                    settings.javaScriptEnabled = false
                    clearHistory()
                    clearView()
                    destroy()
                }
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun createWebView(baseView: IBaseView): FFWebView? {
            return try {
                val webView = FFWebView(baseView)
                webViews.addElement(SoftReference(webView))
                webView
            } catch (e: Exception) {
                ActionLog.log("web_manager", e.message)
                null
            }
        }
    }
}
