/*
 * TextView helpers for a maximum input length and colors taken from resources.
 */
package club.daltelio.baselibrary.extention

import android.text.InputFilter
import android.widget.TextView
import androidx.annotation.ColorRes

/**
 * 设置长度的限制
 */
fun TextView.setMaxLength(maxLength: Int) {
    val maxLengthFilter: InputFilter = InputFilter.LengthFilter(maxLength)
    // Replaces the whole filter array, so any existing input filters are dropped.
    filters = Array(1) { maxLengthFilter }
}

fun TextView.setTextColorRes(@ColorRes colorRes:Int) {
    setTextColor(context.resources.getColor(colorRes))
}
