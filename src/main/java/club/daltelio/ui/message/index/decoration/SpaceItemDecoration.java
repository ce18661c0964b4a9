/*
 * Gives list items vertical spacing with no side insets.
 */
package club.daltelio.ui.message.index.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.baselibrary.widget.recyclerview.BaseSpaceItemDecoration;

public class SpaceItemDecoration extends BaseSpaceItemDecoration {
    int spacing;
    public SpaceItemDecoration(int spacing){
        this.spacing = spacing;
    }

    /**
     * Each item gets spacing below and only adapter position 0 also gets it above, so with spacing
     * 8 the list starts with an 8 gap and items are 8 apart.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = spacing;

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
