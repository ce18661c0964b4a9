/*
 * Runs a callback on the first global layout pass of a view and then unregisters itself, so it
 * fires once instead of on every later layout.
 */
package club.daltelio.baselibrary.extention

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

/**
 * 全局布局回调：执行一次后移除监听
 */
internal class GlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * All three properties must be set before the listener is registered, or onGlobalLayout throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: View
    lateinit var callback: (View) -> Unit
    lateinit var observer: ViewTreeObserver

    @SuppressLint("ObsoleteSdkInt")
    override fun onGlobalLayout() {
        callback(view)
        // A stored observer that is no longer alive cannot remove listeners, so the view's current
        // observer is used instead.
        if (observer.isAlive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeOnGlobalLayoutListener(this)
            } else {
                observer.removeGlobalOnLayoutListener(this)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            } else {
                view.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        }
    }
}
