package com.yy.android.library.kit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MaxLinesFileNameTextView extends AppCompatTextView {



    public MaxLinesFileNameTextView(final Context context) {
        super(context);
    }

    public MaxLinesFileNameTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxLinesFileNameTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Line limit read by MaxLinesFileNameTextView$1; longer text is cut so it ends within this
     * many lines.
     */
    int maxLines;




}
