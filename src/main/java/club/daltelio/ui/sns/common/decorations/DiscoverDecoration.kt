/*
 * Gives each staggered-grid card margins so that, with 4dp as s, the outer edges and the gap
 * between the columns both come to 2s.
 */
package club.daltelio.ui.sns.common.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import club.daltelio.baselibrary.utils.ScreenUtils

/**
 * Spacing of the two-column discover waterfall: a gap between the columns and between rows, and
 * the same gap at the outer edges.
 */
class DiscoverDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = ScreenUtils.dp2px(view.context, 4f)
        val lp = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        // Example with s = 4dp. A left-column card gets 2s on the left and s on the right, and a
        // right-column card gets s on the left and 2s on the right, so the middle gap is s + s =
        // 2s. A full-span item gets 2s on both sides. An item without staggered params gets 2s on
        // the left and s on the right.
        val left = lp == null || lp.isFullSpan || lp.spanIndex == 0
        outRect.left = if (left) space * 2 else space
        outRect.right = if (left && lp?.isFullSpan != true) space else space * 2
        outRect.bottom = space * 2
    }
}
