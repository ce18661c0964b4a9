/*
 * A ScrollView that takes over a touch gesture from its children once the finger has moved
 * vertically farther than the system touch slop from where it went down, and otherwise leaves the
 * decision to ScrollView's own logic.
 */
package club.daltelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ScrollInterceptScrollView extends ScrollView {
    /**
     * Raw screen Y of the last ACTION_DOWN, the baseline from which each later move is measured.
     */
    private int lastTouchY;
    private int touchSlop;

    public ScrollInterceptScrollView(Context context) {
        this(context,null);
    }

    public ScrollInterceptScrollView(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScrollInterceptScrollView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Density-scaled distance a finger may travel before the motion counts as a drag, so the
        // threshold is the same physical size on every screen.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                int currentX = (int) ev.getRawX();
                lastTouchY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-relative, so the distance is unaffected by where this
                // view or a child sits. With slop 8 and a down at Y 500, a move to 509 gives 9 and
                // the gesture is intercepted.
                int distance = (int) ev.getRawY() - lastTouchY;
                // Math.abs lets both upward and downward drags trigger interception.
                if (Math.abs(distance) > touchSlop){
                    return true;
                }

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
