/*
 * RecyclerView whose measured width and height can be capped: a positive max replaces the incoming
 * spec with AT_MOST of that size before the normal RecyclerView measure runs.
 */
package com.yy.android.library.kit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可以设置最大宽和高，只有最大宽度大于0时宽设置才生效，最大高度大于0时高度才生效
 */
public class MaxWidthHeightRecyclerView extends RecyclerView {

    private int maxWidth = -1;
    private int maxHeight = -1;

    public MaxWidthHeightRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MaxWidthHeightRecyclerView(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthHeightRecyclerView(@NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cap replaces the parent's spec entirely, EXACTLY included, so a max of 600 under an
     * exact 1000 measures at most 600, and a max larger than the parent's limit is not cut down to
     * it.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthSize, heightSize;
        if (maxHeight > 0) {
            heightSize = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            heightSize = heightSpec;
        }
        if (maxWidth > 0) {
            widthSize = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        } else {
            widthSize = widthSpec;
        }
        super.onMeasure(widthSize, heightSize);
    }

    /**
     * No relayout is requested here, so a new cap applies from the next measure pass; zero or a
     * negative value turns it off.
     */
    public void setMaxRecyclerViewHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxRecyclerViewWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
