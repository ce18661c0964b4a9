/*
 * Reserves a fixed gap after each RecyclerView item and paints a divider into it. getItemOffsets
 * adds the gap below each item when the orientation is vertical, or to its right otherwise. onDraw
 * then fills that gap for the attached children, either with the Drawable or with a solid
 * rectangle. An optional VisibilityProvider can suppress both the gap and the line for chosen
 * adapter positions.
 */
package club.daltelio.baselibrary.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LinearDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    /**
     * Thickness in pixels of both the reserved gap and the painted strip when no Drawable is set;
     * the constructor always overwrites the default of 1.
     */
    private int dividerSize = 1;
    private Drawable divider;
    /**
     * When set and it returns true for a position, that item gets neither an offset nor a line;
     * when null, every item is decorated.
     */
    private VisibilityProvider visibilityProvider;
    /**
     * Only RecyclerView.VERTICAL selects the vertical path; any other value is treated as
     * horizontal.
     */
    private int orientation;

    public interface VisibilityProvider{
        /**
         * The position comes from getChildAdapterPosition, which can be RecyclerView.NO_POSITION
         * for a child without a current adapter position.
         */
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    /*************************   允许divider变化的Orientation.   *******************************/
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }
    /*************************   允许divider变化的Orientation.   *******************************/

    public LinearDecoration(@Orientation int orientation, int dividerSize, int color) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;

        // 初始化绘制divider画笔
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置默认颜色，-1 表示不绘制颜色
        if (color != -1) {
            dividerPaint.setColor(color);
        } else {
            // A zero alpha makes onDraw skip drawing entirely while getItemOffsets still reserves
            // the gap. Because -1 is the ARGB int 0xFFFFFFFF, opaque white also takes this path.
            dividerPaint.setAlpha(0);
        }

        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public LinearDecoration(int dividerSize, int color) {
        // Uses vertical orientation, so the gaps go below items.
        this(RecyclerView.VERTICAL, dividerSize, color);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        // With fewer than two attached children, no line is drawn at all.
        if (childCount > 1) {
            final int left = parent.getPaddingLeft();
            // The line spans the parent's width inside its left and right padding.
            final int right = parent.getWidth() - parent.getPaddingRight();

            // 只在[0,childCount-1)的child下方绘制分割线
            for (int i = 0; i < childCount-1; i++) {
                final View child = parent.getChildAt(i);
                final int p = parent.getChildAdapterPosition(child);
                if(visibilityProvider != null && visibilityProvider.shouldHideDivider(p, parent))
                    continue;
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts below the child's bottom margin so the line falls in the offset gap. For
                // example, bottom 200, margin 8 and size 2 give a line from 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;

                // A Drawable takes precedence over the Paint.
                if(divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                } else if(dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        if(childCount > 1) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            // 只在[0,childCount-1)的child右侧绘制分割线
            for(int i = 0; i < childCount-1; ++i) {
                final View child = parent.getChildAt(i);
                final int p = parent.getChildAdapterPosition(child);
                if(visibilityProvider != null && visibilityProvider.shouldHideDivider(p, parent))
                    continue;
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts right of the child's right margin. For example, right 300, margin 4 and
                // size 2 give a strip from 304 to 306.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;

                if(divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                } else if(dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is painted when there is no Drawable and the paint is fully transparent.
        if(divider == null && dividerPaint.getAlpha() == 0) {
            return;
        }
        if(orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        if(visibilityProvider != null && visibilityProvider.shouldHideDivider((adapterPosition), parent)) {
            return;
        }
        if(orientation == RecyclerView.VERTICAL) {
            // With a Drawable set, the gap uses its intrinsic height rather than dividerSize, so
            // the gap matches what drawVertical paints only if the two agree.
            outRect.set(0, 0, 0, divider == null ? dividerSize : divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider == null ? dividerSize : divider.getIntrinsicWidth(), 0);
        }
    }
}
