/*
 * Lets a text field scroll its own content while it sits inside a vertically scrolling parent, and
 * hands the gesture back to the parent in two cases: when the content reaches its top or bottom
 * edge, or when the finger moves without the text scrolling. dispatchTouchEvent resets the
 * per-gesture flags on each ACTION_DOWN. onScrollChanged sets those flags as the content moves.
 * onTouchEvent reads them to decide what to pass to requestDisallowInterceptTouchEvent on the
 * parent.
 */
package com.yy.android.library.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 位于ScrollView中，想要使用editText
 * <ScrollView>
 * 　　　<ScrollEditText >
 * 　　　　
 * 　　　</ScrollEditText>
 * </ScrollView>
 * <p>
 * 需要在需要控制的editText添加ScrollEditText
 * <pre>
 *
 *     待测试多行。
 * </pre>
 */
public class ScrollEditText extends androidx.appcompat.widget.AppCompatEditText {
    /**
     * Scroll offset that counts as the bottom edge: layout height plus total vertical padding
     * minus view height, e.g. 500 + 20 + 20 - 200 = 340.
     */
    private int maxScroll;
    /**
     * Set once the vertical offset hits exactly 0 or maxScroll during the current gesture; while
     * it stays false, each touch event reclaims the gesture from the parent.
     */
    private boolean edgeReached = false;
    private boolean hasScrolled = false;
    /**
     * Raw Y of the first ACTION_MOVE in the gesture; 0 means not yet recorded.
     */
    private float downY = 0;

    public ScrollEditText(Context context) {
        this(context, null);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 每次有touch事件时，先初始化标志为
     **/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reset before super so no flag from an earlier gesture carries into the new one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            edgeReached = false;
            hasScrolled = false;
            downY = 0;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //得到EditText的最大滚动距离
        maxScroll = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        hasScrolled = true;
        //当到达EditText的最顶部和最底部时不再进行分发，这时由父类ScrollView进行滚动
        if (t == maxScroll || t == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            edgeReached = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouch = super.onTouchEvent(event);
        if (!edgeReached) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The DOWN position is never stored because the reset at DOWN leaves 0, so the first
            // MOVE becomes the reference point.
            if (downY == 0) {
                downY = event.getRawY();
            }
            float delta = Math.abs(downY - event.getRawY());
            //未滚动过且手指移动超过阈值时，交还给父容器处理
            if (delta > 20 && !hasScrolled) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return onTouch;
    }

}
