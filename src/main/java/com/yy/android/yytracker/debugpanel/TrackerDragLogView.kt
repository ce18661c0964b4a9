/*
 * Shows tracker logs in a floating panel that the user can drag, drawn as a system overlay.
 * TrackerFloatingLogWindow inflates this view, hands it a WindowManager and adds it using the
 * view's own wmLayoutParams. After that, log lines flow from addLog to appendLog and on to the
 * adapter. The close button and the list are wired only on the first attachment, so appendLog does
 * nothing before the panel is shown. Dragging moves the window by shifting the wmLayoutParams x
 * and y by raw touch deltas, and closing clears the list and asks the singleton window to remove
 * the panel.
 */
package com.yy.android.yytracker.debugpanel

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.android.library.kit.util.ScreenUtil
import com.yy.android.library.kit.widget.StatusBarFillView
import com.yy.android.yytracker.R

class TrackerDragLogView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr),
        View.OnAttachStateChangeListener {

    private val statusBarHeight: Int = StatusBarFillView.readStatusBarHeight(context)
    private var windowManager: WindowManager? = null
    /**
     * Public so the owning window can pass it to addView; updatePosition changes this same object
     * and then re-applies it.
     */
    var wmLayoutParams: WindowManager.LayoutParams? = null
    /**
     * Stays null until the first attachment, which is why appendLog and the close handler use safe
     * calls.
     */
    private var adapter: TrackerDragLogAdapter? = null

    /**
     * Raw screen coordinates of the previous touch event, used as the baseline for the next move
     * delta.
     */
    private var lastRawX = 0F
    private var lastRawY = 0F

    init {
        ScreenUtil.getScreenHeight(context)
        ScreenUtil.getScreenWidth(context)
        addOnAttachStateChangeListener(this)
        initLayoutParams()
    }

    private fun initViews(view: View) {
        val btnClose = view.findViewById<TextView>(R.id.btnClose)
        val rvFloatLogs = view.findViewById<RecyclerView>(R.id.rvFloatLogs)

        btnClose.setOnClickListener(this::onCloseClicked)
        adapter = TrackerDragLogAdapter(view.context, rvFloatLogs)
        rvFloatLogs.adapter = adapter
        rvFloatLogs.layoutManager = LinearLayoutManager(view.context)
    }

    private fun onCloseClicked(view: View) {
        adapter?.clear()
        TrackerFloatingLogWindow.instance.hide()
    }

    private fun updatePosition(rawX: Float, rawY: Float) {
        if (wmLayoutParams != null) {
            // 计算两次触摸的差值
            wmLayoutParams!!.gravity = Gravity.NO_GRAVITY
            // Example: with the last point at (100,200) and a move to (130,190), dx is 30 and dy
            // is -10, so the window shifts right 30 px and up 10 px.
            val dx = (rawX - lastRawX).toInt()
            val dy = (rawY - lastRawY).toInt()

            // 计算新的视图位置
            wmLayoutParams!!.x += dx
            wmLayoutParams!!.y += dy
            // setWindowManager must be called before any drag, or this non-null assertion throws.
            windowManager!!.updateViewLayout(this, wmLayoutParams)
        }
    }

    fun appendLog(log: String) {
        try {
            adapter?.addLog(log)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setWindowManager(wm: WindowManager) {
        this.windowManager = wm
    }

    /**
     * Returns true for every event so the view keeps getting the move stream after DOWN; DOWN only
     * records the start point, while each MOVE shifts the window and then advances the baseline.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                updatePosition(event.rawX, event.rawY)
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
        }
        return true
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

    override fun onViewAttachedToWindow(v: View) {
        v.also { initViews(it) }
        // Dropping the listener after the first attach stops initViews from running again, which
        // would replace the adapter and lose the shown logs.
        removeOnAttachStateChangeListener(this)
    }

    /**
     * Width is the screen width minus 32 dp and height is 228 dp; the window type is the
     * application overlay on API 26 and above and system alert below that, and the not-focusable
     * flag leaves key input to the windows behind.
     */
    fun initLayoutParams() {
        val params = WindowManager.LayoutParams(
                ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 32),
                ScreenUtil.dpToPx(context, 228),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        )
        this.wmLayoutParams = params
        // 设置坐标系统的起始位置
        params.gravity = Gravity.NO_GRAVITY
    }
}
