/*
 * Claims the touch stream from its parents at the first touch. On each move it keeps the claim
 * only while the total horizontal distance from the down point is at least the vertical one.
 */
package com.reactlibrary.bannerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list of the banner. Once a drag is more sideways than up or down, the parents (such
 * as a vertical scroll view of the page) may no longer take the touch away.
 */
public class MyRecyclerView extends RecyclerView {
    private float downX;
    private float downY;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the gesture at once, so a parent cannot intercept it before the direction
                // is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point, not from the last move, and ties
                // count as sideways. For example, dx 10 and dy 10 keep the claim, while dx 5 and
                // dy 12 release it to the parent.
                boolean sideways = Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY);
                getParent().requestDisallowInterceptTouchEvent(sideways);
                break;
            default:
                break;
        }
        // Always passes the event on, so RecyclerView's own scrolling still runs.
        return super.dispatchTouchEvent(ev);
    }
}
