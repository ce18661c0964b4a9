/*
 * Manages one process-wide overlay that shows tracker logs, reached through the lazily created,
 * synchronized instance. On API 23 and above, show first checks the overlay permission. With the
 * permission, it fetches the window manager, removes any earlier panel, inflates a new
 * TrackerDragLogView and adds it with that view's own layout params. Without it, show opens the
 * system overlay settings screen for this package, and below API 23 it does nothing. isShowing and
 * addLog both depend on dragView being set, which hide clears only after removeView returns.
 */
package com.yy.android.yytracker.debugpanel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.WindowManager
import com.yy.android.yytracker.R

/**
 * @def：专门建立一个 日志悬浮窗
 */
class TrackerFloatingLogWindow private constructor() {

    private var windowManager: WindowManager? = null
    private var dragView: TrackerDragLogView? = null

    private fun initWindowManager(context: Context) {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    fun isShowing(): Boolean {
        return dragView != null
    }

    fun show(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val settingCanDraw = Settings.canDrawOverlays(context.applicationContext)
            if (settingCanDraw) {
                try {
                    initWindowManager(context)
                    // Removing any current panel first keeps repeated show calls from stacking
                    // views.
                    hide()
                    createDragView(context)
                    if (windowManager != null) {
                        windowManager?.addView(dragView, dragView?.wmLayoutParams)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val uri: Uri = Uri.parse("package:" + context.packageName)
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                    // NEW_TASK lets the settings screen start from a context that may not be an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun hide() {
        if (windowManager != null && dragView != null) {
            try {
                windowManager?.removeView(dragView)
                dragView = null
            } catch (e: Exception) {
            }
        }
    }

    fun createDragView(context: Context) {
        // Inflated with the application context and no parent; the cast requires the root of the
        // layout to be a TrackerDragLogView.
        dragView = LayoutInflater.from(context.applicationContext).inflate(R.layout.tracker_floating_log_window, null) as TrackerDragLogView
        if (windowManager != null) {
            dragView!!.setWindowManager(this.windowManager!!)
        }
    }

    @Synchronized
    fun addLog(log: String) {
        if (dragView != null) {
            dragView!!.appendLog(log)
        }
    }

    companion object {
        val instance: TrackerFloatingLogWindow by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TrackerFloatingLogWindow() }
    }
}
