/*
 * A dropdown popup that offers add and clear cookie actions. Construction inflates the layout and
 * configures the window once. Clicks go to whichever listener setListener last stored; the field
 * is read at click time, so it can be set after construction. toggle shows or hides the popup
 * beneath an anchor view.
 */
package club.daltelio.ui.debug.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.IBaseView

/**
 * 弹出框
 *
 */
class CookieShowMorePopupwindow(private val baseView: IBaseView) : PopupWindow(baseView.context) {
    init {
        initView()
    }

    private var listener: PopupwindowListener? = null

    interface PopupwindowListener {
        /**
         * 清理cookie
         */
        fun onClear()

        /**
         * 添加cookie
         */
        fun onAdd()
    }

    private fun initView() {
        //加载布局
        val convertView: View = (baseView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.cookie_more_popup, null)
        contentView = convertView
        // Half the screen width plus 50 px, so a screen 1080 px wide gives 590.
        width = ScreenUtils.getScreenWidth() / 2 + 50
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        update()
        setBackgroundDrawable(ColorDrawable(0x00000000))
        convertView.findViewById<TextView>(R.id.cookie_show_popup_add).setOnClickListener {
            listener?.onAdd()
        }
        convertView.findViewById<TextView>(R.id.cookie_show_popup_clear).setOnClickListener {
            listener?.onClear()
        }

    }

    fun setListener(popupwindowListener: PopupwindowListener) {
        this.listener = popupwindowListener
    }

    fun toggle(parent: View) {
        if (!isShowing) {
            // The x offset is a third of the anchor's layout width. MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) divides to 0, so the popup is not shifted in those cases.
            showAsDropDown(parent, parent.layoutParams.width / 3, 0, Gravity.RIGHT)
        } else {
            dismiss()
        }
    }
}
