/*
 * Insets every photo cell by 1dp on all four sides, so neighbouring cells end up 2dp apart and the
 * grid's outer edge has 1dp.
 */
package club.daltelio.ui.sns.common.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.baselibrary.utils.ScreenUtils

/**
 * Thin gap around each photo of a note's photo grid.
 */
class PhotoDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = ScreenUtils.dp2px(view.context, 1f)
        outRect.set(half, half, half, half)
    }
}
