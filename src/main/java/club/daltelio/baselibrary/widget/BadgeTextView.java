/*
 * Builds the badge's look in code (white bold text on a rounded red pill, at least 16 dp square)
 * and puts it into the view tree next to its target during construction. When the target's parent
 * is a FrameLayout the badge joins that parent directly. Otherwise the target moves into a new
 * FrameLayout that takes its slot and layout params. The badge's gravity and margins are rebuilt
 * from badgePosition and the margin fields whenever either changes.
 */
package club.daltelio.baselibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A red count badge laid over a target view: it is added to the target's FrameLayout parent (or
 * the target is wrapped in one) at a corner chosen by setBadgePosition. Hidden until a count is
 * set and shown.
 */
public class BadgeTextView extends AppCompatTextView {

    /**
     * Values for setBadgePosition; any other value falls back to top right.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;
    /**
     * Pixels used on both sides: the horizontal margin on start and end, the vertical margin on
     * top and bottom.
     */
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeTextView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // dp sizes are scaled by density and rounded, e.g. 4 dp at density 3 gives 12 px.
        int padding = Math.round(4 * density);
        setPadding(padding, 0, padding, 0);
        setMinWidth(Math.round(16 * density));
        setMinHeight(Math.round(16 * density));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable background = new GradientDrawable();
        // A radius of half the 16 dp minimum height makes a minimum-size badge a circle and a
        // wider one a pill.
        background.setCornerRadius(8 * density);
        background.setColor(0xFFEA3942);
        setBackground(background);
        setVisibility(INVISIBLE);
        // Runs in the constructor, so the target must already have a parent. The first layout
        // params use the default top-right position and zero margins.
        attachTo(target);
    }

    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            // Added last, so it draws above the target and its siblings.
            parent.addView(this, layoutParams());
            return;
        }
        // Wrap the target in a FrameLayout that takes its place.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        // The target is centred in the wrapper at wrap-content size, since its old params now
        // belong to the wrapper; the badge is added after it, so it draws on top.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(this, layoutParams());
    }

    private FrameLayout.LayoutParams layoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.END | Gravity.TOP;
                break;
        }
        // The margins are applied on all four sides, but only the sides touching the chosen corner
        // move the badge, e.g. end and top for the default position.
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        return params;
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        // Replaces the params as a whole and requests a new layout, so the badge moves at once.
        setLayoutParams(layoutParams());
    }

    /**
     * Distance from the chosen corner's sides, in pixels.
     */
    public void setMargins(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        setLayoutParams(layoutParams());
    }

    /**
     * Shows the count, "99+" above 99.
     */
    public void setCircleText(int count) {
        // Sets only the text: 100 shows "99+" and 99 shows "99". Visibility is left as it is, so
        // the caller must make the badge visible.
        setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
