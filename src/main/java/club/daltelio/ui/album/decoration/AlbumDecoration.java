/*
 * Gives each grid item 1dp left and right gaps, a 2dp bottom gap and no top gap, and drops the
 * outer side gap so items sit four to a row.
 */
package club.daltelio.ui.album.decoration;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.baselibrary.utils.ScreenUtils;

public class AlbumDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int space = ScreenUtils.dp2px(parent.getContext(), 1.0F);
        int bottom = space * 2;
        int left = space;
        int right = space;
        int top = 0;
        // 每行4个: 行尾不留右间距, 行首不留左间距
        if ((itemPosition + 1) % 4 == 0) {
            // Position 3 gives (3+1)%4 == 0, the last column, so it loses its right gap; position
            // 4 gives 1, the first column, so it loses its left gap.
            right = 0;
        } else if ((itemPosition + 1) % 4 == 1) {
            left = 0;
        }
        outRect.set(left, top, right, bottom);
    }
}
