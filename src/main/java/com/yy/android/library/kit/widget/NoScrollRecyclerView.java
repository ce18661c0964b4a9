/*
 * RecyclerView that sizes itself tall enough to show every item and leaves scrolling to an
 * enclosing container.
 */
package com.yy.android.library.kit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 不可滚动的recyclerview
 */
public class NoScrollRecyclerView extends RecyclerView {

    public NoScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public NoScrollRecyclerView(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoScrollRecyclerView(@NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With nested scrolling off it passes no scroll to a nested-scrolling parent, and with
        // fixed size off adapter changes can change its own size.
        setNestedScrollingEnabled(false);
        setHasFixedSize(false);
    }

    /**
     * An UNSPECIFIED height lets the layout manager measure all items, whatever height limit the
     * parent gave.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        //高度不做限制，展示全部内容
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
