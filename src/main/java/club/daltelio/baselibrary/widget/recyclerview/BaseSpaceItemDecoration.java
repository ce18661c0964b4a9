/*
 * Gives every item in a RecyclerView the same fixed margins on each side, whatever its position;
 * the no-argument constructor leaves all four at zero.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 子项空间的装饰类
 */
public class BaseSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;

    public BaseSpaceItemDecoration(){

    }

    public BaseSpaceItemDecoration(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are not merged between neighbours: top 4 and bottom 4 leave 8 pixels between two
        // stacked items.
        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
