/*
 * Adds an 8dp top offset to every card whose adapter position is above 0.
 */
package club.daltelio.ui.sns.common.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.baselibrary.utils.ScreenUtils

/**
 * Gap between the cards of a note list (none above the first).
 */
class SnsNoteListDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // getChildAdapterPosition gives NO_POSITION (-1) for a view being removed, which also gets
        // no gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = ScreenUtils.dp2px(view.context, 8f)
        }
    }
}
