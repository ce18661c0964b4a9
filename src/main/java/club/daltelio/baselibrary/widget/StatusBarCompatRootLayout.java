/*
 * Builds a vertical layout whose first child is a plain view exactly as tall as the system status
 * bar. Content added later sits below that strip, and callers colour or hide the strip through the
 * two setters. The strip's height is read once, in the constructor, from the platform's
 * status_bar_height dimension.
 */
package club.daltelio.baselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The root a BaseActivity puts its content in: a status-bar-high view on top (found by
 * {@link #statusBarTag} to be coloured or hidden), the content below it.
 */
public class StatusBarCompatRootLayout extends LinearLayout {

    /**
     * The tag is set on the strip so code holding only the root can find it with findViewWithTag.
     */
    public static final String statusBarTag = "status_bar_compat_view";

    private final View statusBarView;

    public StatusBarCompatRootLayout(Context context) {
        this(context, null);
    }

    public StatusBarCompatRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation puts every later child below the strip, and the strip is added here
        // first, so it always sits at index 0.
        setOrientation(VERTICAL);
        statusBarView = new View(context);
        statusBarView.setTag(statusBarTag);
        addView(statusBarView, new LayoutParams(LayoutParams.MATCH_PARENT, getStatusBarHeight(context)));
    }

    public void setStatusBarViewVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden strip gives its height back to the content below
        // it.
        statusBarView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setStatusBarViewBg(int color) {
        statusBarView.setBackgroundColor(color);
    }

    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the dimension was not found, so the strip then gets zero height
        // instead of failing.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
