/*
 * Converts dp to pixels by multiplying by screen density and truncating, e.g. 10 dp at 2.75 gives
 * 27.
 */
package club.daltelio.baselibrary.extention

import android.content.Context
import androidx.fragment.app.Fragment

fun Context.dpToPx(dp: Int): Int {
    return (dp * resources.displayMetrics.density).toInt()
}

fun Fragment.dpToPx(dp: Int): Int {
    return (dp * resources.displayMetrics.density).toInt()
}
