/*
 * ViewPager whose swiping can be switched off: while disabled, both touch hooks return false
 * without calling the ViewPager handlers, so it neither takes gestures from its children nor turns
 * pages by dragging.
 */
package com.yy.android.library.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ScrollControlViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public ScrollControlViewPager(@NonNull Context context) {
        super(context);
    }

    public ScrollControlViewPager(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit means the ViewPager handler never sees the event while disabled, so it
        // cannot start a drag.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 禁止滚动时不处理滑动切换页面
        return scrollEnabled && super.onTouchEvent(event);
    }

    /**
     * Only touch handling is affected; changing the page from code still works.
     */
    public void setCanScroll(boolean canScroll) {
        scrollEnabled = canScroll;
    }
}
