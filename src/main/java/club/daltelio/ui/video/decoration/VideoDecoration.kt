/*
 * Spaces grid cells one dp apart horizontally and two dp below each cell, and drops the outer left
 * and right gaps on the first and fourth columns.
 */
package club.daltelio.ui.video.decoration

import android.graphics.Rect

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.baselibrary.utils.ScreenUtils

class VideoDecoration:RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect,
                                position: Int,
                                parent: RecyclerView) {
        val space = ScreenUtils.dp2px(parent.context,1f)
        val bottomSpace = space*2
        // Position 0 gives spanIndex 1, so it has no left gap. Position 3 gives 0, so it has no
        // right gap. Positions 1 and 2 keep both gaps.
        val spanIndex = (position + 1) % 4// GridLayoutManager的spanCount，默认都是4个的，所以这里直接设置为4
        var leftSpace = space
        var rightSpace = space
        when {
            spanIndex == 0 -> // 若为第四个，第四个没有右边
                rightSpace = 0
            spanIndex == 1 -> // 若为第一个，第一个没有左边
                leftSpace = 0
        }
        outRect.set(leftSpace,0,rightSpace,bottomSpace)
    }
}
