/*
 * attach wraps the content's first child. The child's layout listener then resizes it on every
 * layout pass where the visible frame's bottom has moved.
 */
package club.daltelio.baselibrary.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Content drawn under the status bar gets no adjustResize from the window, so this shrinks the
 * content's first child to the visible frame while the soft keyboard covers more than a quarter
 * of the screen, and restores it when the keyboard goes.
 */
public class AdjustLayoutSize {

    private final View child;
    private int usableHeightPrevious;

    public static void attach(View content) {
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            new AdjustLayoutSize(((ViewGroup) content).getChildAt(0));
        }
    }

    private AdjustLayoutSize(View child) {
        this.child = child;
        // The method reference keeps this object reachable from the view tree, which is why attach
        // need not store it.
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResize);
    }

    private void possiblyResize() {
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        int usableHeight = frame.bottom;
        // Skips passes where the frame bottom is unchanged; the first pass always runs because the
        // previous value starts at 0.
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeight;
        int fullHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // With a 2000-pixel root and a frame bottom of 1200, the gap of 800 is over 500, so the
        // child becomes 1200 tall. When the bottom returns to 2000, the gap is 0 and MATCH_PARENT
        // is restored.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
    }
}
