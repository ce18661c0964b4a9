/*
 * Arranges child views in wrapping lines: with orientation 0 children run left to right and wrap
 * into new rows, and with any other value they run top to bottom and wrap into new columns.
 * onMeasure does all the placement work. It measures each visible child, decides line breaks from
 * the available size or the child's newLine flag, applies gravity, and stores each child's
 * top-left corner in its LayoutParams. onLayout only reads those stored corners, so it depends on
 * a measure pass having run first. drawChild adds optional debug arrows and divider lines using
 * the line flags set while measuring, and children added through addView(View) share a click
 * listener that drives selectChild, chosenIndexes and OnChildClickListener.
 */
package com.yy.android.library.kit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.component.kit.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FlowLayout extends ViewGroup {

    @NonNull
    private final View.OnClickListener onChildViewClickListener = v -> {
        // indexOfChild gives -1 for a view that is no longer a child, and selectChild ignores
        // negative indexes, so such a click does nothing.
        selectChild(indexOfChild(v));
    };
    /**
     * 子视图点击监听
     */
    private OnChildClickListener childClickListener;
    /**
     * 各个子类间水平方向上的间距
     */
    private int horizontalSpacing = 0;
    /**
     * 各个子类间垂直方向上的间距
     */
    private int verticalSpacing = 0;
    /**
     * 0 lays out in rows; any other value lays out in columns, though column gravity in onMeasure
     * is only applied when the value is exactly 1.
     */
    private int orientation = 0;
    /**
     * 0 left, 1 right, 2 center; in rows it shifts each row within the inner width, in columns it
     * shifts each child within the column width.
     */
    private int layoutGravity = 0;
    /**
     * Scratch list reused by onMeasure: it holds the children of the line being built, so once
     * measuring ends it holds only the last line.
     */
    List<View> childViews = new ArrayList<>();
    private boolean debugDraw = false;
    private int divideLineColor;
    private int divideOtherLineColor;
    /**
     * The divider between neighbours in a line is drawn only when both divideLineHeight and
     * divideLineWidth are nonzero.
     */
    private int divideLineHeight;
    private int divideLineWidth;
    /**
     * Stroke size of the divider drawn at the edge of children outside the first line; 0 turns it
     * off.
     */
    private int divideOtherLineHeight;
    /**
     * 0 ignores clicks entirely, 1 is single choice, and any other value leaves selection
     * unchanged but still notifies the listener.
     */
    @ChooseMode
    private int chooseMode;
    /**
     * Indexes of selected children; in single-choice mode it holds at most one entry. Nothing here
     * shifts these indexes when children are added or removed.
     */
    private final HashSet<Integer> chosenIndexes = new HashSet<>();

    public FlowLayout(Context context) {
        super(context);
        // With null attrs every getter in initAttributes returns its default, so spacing and
        // dividers start at 0 and orientation and gravity at 0.
        initAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * True when every child after index is GONE.
     */
    private boolean isLastVisibleChild(int index) {
        // Scans forward from index + 1; for the last index the loop body never runs and the result
        // is true.
        for (int j = index + 1; j < getChildCount(); j++) {
            if (getChildAt(j).getVisibility() != GONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The child's own spacing wins over the container default only when it holds a value other
     * than the -1 sentinel.
     */
    private int getVerticalSpacing(LayoutParams layoutParams) {
        if (layoutParams.hasVerticalSpacing()) {
            return layoutParams.verticalSpacing;
        }
        return verticalSpacing;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Every missing attribute falls back to 0 or false, and the array is recycled in finally
        // even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KitFlowLayout);
        try {
            horizontalSpacing = typedArray
                    .getDimensionPixelSize(R.styleable.KitFlowLayout_kit_horizontalSpacing, 0);
            verticalSpacing = typedArray
                    .getDimensionPixelSize(R.styleable.KitFlowLayout_kit_verticalSpacing, 0);
            orientation = typedArray.getInteger(R.styleable.KitFlowLayout_kit_orientation, 0);
            debugDraw = typedArray.getBoolean(R.styleable.KitFlowLayout_kit_debugDraw, false);
            divideLineHeight = typedArray
                    .getDimensionPixelSize(R.styleable.KitFlowLayout_kit_divideLineHeight, 0);
            divideLineWidth = typedArray
                    .getDimensionPixelSize(R.styleable.KitFlowLayout_kit_divideLineWidth, 0);
            divideLineColor = typedArray
                    .getColor(R.styleable.KitFlowLayout_kit_divideLineColor, 0);
            divideOtherLineColor = typedArray
                    .getColor(R.styleable.KitFlowLayout_kit_divideOtherLineColor, 0);
            divideOtherLineHeight = typedArray
                    .getDimensionPixelSize(R.styleable.KitFlowLayout_kit_divideOtherLineHeight, 0);
            layoutGravity = typedArray.getInteger(R.styleable.KitFlowLayout_kit_layout_gravity, 0);
            chooseMode = typedArray.getInteger(R.styleable.KitFlowLayout_kit_chooseMode, 0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Shifts every child of one row horizontally by the free space; with parentWidth 300 and a row
     * 200 wide, gravity 1 adds 100 to each x and gravity 2 adds 50. Only x changes, and gravity 0
     * or an unknown value leaves positions as they are. The width passed in should be the row's
     * end without trailing spacing, otherwise right alignment stops one spacing short of the edge.
     */
    private void applyLineGravity(List<View> children, int allCurrentLineChildrenWidth,
            int parentWidth, int gravity) {
        if (children == null || children.size() == 0) {
            return;
        }
        if (gravity == 0) {
            //left
        } else {
            for (View child : children) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                switch (gravity) {
                    case 0: //left
                        break;
                    case 1: //right
                        layoutParams.setPosition(
                                layoutParams.getPositionX() + (parentWidth
                                        - allCurrentLineChildrenWidth),
                                layoutParams.getPositionY());
                        break;
                    case 2:
                        int betweenDistance = (parentWidth - allCurrentLineChildrenWidth) / 2;
                        layoutParams.setPosition(
                                layoutParams.getPositionX() + betweenDistance,
                                layoutParams.getPositionY());
                        break;
                }
            }
        }
    }

    /**
     * Aligns each child within a column width: maxWidthFromParent 0 means use the widest child in
     * the list, anything else is taken as the width. With a width of 120 and a child 80 wide,
     * layoutGravity 1 adds 40 to its x and 2 adds 20. It reads the layoutGravity field rather than
     * taking gravity as an argument.
     */
    private void applyColumnGravity(List<View> children, int maxWidthFromParent) {
        int maxWidth = 0;
        if (maxWidthFromParent == 0) {
            //没有父容器要求宽度是精确的宽，我们找子视图中最大size
            for (View view : children) {
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            }
        } else {
            maxWidth = maxWidthFromParent;
        }
        for (View child : children) {
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

            switch (layoutGravity) {
                case 0: //left
                    break;
                case 1: //right
                    int betweenWidth = maxWidth - child.getMeasuredWidth();
                    layoutParams.setPosition(layoutParams.getPositionX() + betweenWidth,
                            layoutParams.getPositionY());
                    break;
                case 2://center
                    int betweenCenterWidth = (maxWidth - child.getMeasuredWidth()) / 2;
                    layoutParams.setPosition(layoutParams.getPositionX() + betweenCenterWidth,
                            layoutParams.getPositionY());
                    break;
            }
        }
    }

    /**
     * Only with debugDraw: draws an arrow across the spacing to the right of and below the child,
     * yellow when the child's own spacing is positive and green when the container default
     * applies, plus a red 12 px tick at the leading edge of children whose newLine flag is set.
     * New paints are created on every call.
     */
    private void drawDebugMarkers(Canvas canvas, View child) {
        if (!debugDraw) {
            return;
        }
        Paint marginPaint = createPaint(Color.YELLOW);
        Paint spacingPaint = createPaint(Color.GREEN);
        Paint newLinePaint = createPaint(Color.RED);
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        if (layoutParams.horizontalSpacing > 0) {
            float left = child.getRight();
            float top = child.getTop() + child.getHeight() / 2f;
            float lineRight = left + layoutParams.horizontalSpacing;
            canvas.drawLine(left, top, lineRight, top, marginPaint);
            canvas.drawLine(lineRight - 4, top - 4, lineRight, top, marginPaint);
            canvas.drawLine(lineRight - 4, top + 4, lineRight, top, marginPaint);
        } else if (horizontalSpacing > 0) {
            float left = child.getRight();
            float top = child.getTop() + child.getHeight() / 2f;
            float lineRight = left + horizontalSpacing;
            canvas.drawLine(left, top, lineRight, top, spacingPaint);
            canvas.drawLine(lineRight - 4, top - 4, lineRight, top, spacingPaint);
            canvas.drawLine(lineRight - 4, top + 4, lineRight, top, spacingPaint);
        }
        if (layoutParams.verticalSpacing > 0) {
            float left = child.getLeft() + child.getWidth() / 2f;
            float top = child.getBottom();
            float lineBottom = top + layoutParams.verticalSpacing;
            canvas.drawLine(left, top, left, lineBottom, marginPaint);
            canvas.drawLine(left - 4, lineBottom - 4, left, lineBottom, marginPaint);
            canvas.drawLine(left + 4, lineBottom - 4, left, lineBottom, marginPaint);
        } else if (verticalSpacing > 0) {
            float left = child.getLeft() + child.getWidth() / 2f;
            float top = child.getBottom();
            float lineBottom = top + verticalSpacing;
            canvas.drawLine(left, top, left, lineBottom, spacingPaint);
            canvas.drawLine(left - 4, lineBottom - 4, left, lineBottom, spacingPaint);
            canvas.drawLine(left + 4, lineBottom - 4, left, lineBottom, spacingPaint);
        }
        if (layoutParams.newLine) {
            if (orientation == 0) {
                float line = child.getLeft();
                float top = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(line, top - 6, line, top + 6, newLinePaint);
            } else {
                float line = child.getLeft() + child.getWidth() / 2f;
                float top = child.getTop();
                canvas.drawLine(line - 6, top, line + 6, top, newLinePaint);
            }
        }
    }

    /**
     * Anti-aliased paint with a 2 px stroke, used for the debug markers.
     */
    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        return paint;
    }

    /**
     * Skips children that start a line, as flagged by the last onMeasure. In rows it draws a
     * vertical segment at the child's left edge, divideLineHeight long, centred on the child's
     * height and divideLineWidth thick; in columns it draws a horizontal segment along the child's
     * bottom edge, divideLineWidth long, centred and divideLineHeight thick. The centring offset
     * uses integer division, so a child 41 high with a 20 px line gets an offset of 10.
     */
    private void drawDivideLine(Canvas canvas, View child) {
        if (divideLineWidth == 0 || divideLineHeight == 0) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(divideLineColor);
        if (layoutParams.lineStart) {
            return;
        }
        if (orientation == 0) {
            paint.setStrokeWidth(divideLineWidth);
            float startX = child.getLeft();
            float startY = child.getTop() + ((child.getHeight() - divideLineHeight) / 2);
            canvas.drawLine(startX, startY, startX, startY + divideLineHeight, paint);
        } else {
            paint.setStrokeWidth(divideLineHeight);
            float startX = child.getLeft() + ((child.getWidth() - divideLineWidth) / 2);
            float startY = child.getTop() + child.getHeight();
            canvas.drawLine(startX, startY, startX + divideLineWidth, startY, paint);
        }
    }

    /**
     * Same sentinel rule as getVerticalSpacing, for horizontal spacing.
     */
    private int getHorizontalSpacing(LayoutParams layoutParams) {
        if (layoutParams.hasHorizontalSpacing()) {
            return layoutParams.horizontalSpacing;
        }
        return horizontalSpacing;
    }

    /**
     * For every child outside the first line it draws a line spanning the child along its top edge
     * in rows, or its left edge in columns. The line is offset by half the stroke, so the stroke
     * sits just outside the child. Children flagged inFirstLine by onMeasure are skipped.
     */
    private void drawDivideOtherLine(Canvas canvas, View child) {
        if (divideOtherLineHeight == 0) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(divideOtherLineColor);
        if (layoutParams.inFirstLine) {
            return;
        }
        if (orientation == 0) {
            paint.setStrokeWidth(divideOtherLineHeight);
            canvas.drawLine(child.getLeft(), child.getTop() - (divideOtherLineHeight / 2),
                    child.getRight(),
                    child.getTop() - (divideOtherLineHeight / 2), paint);
        } else {
            paint.setStrokeWidth(divideOtherLineHeight);
            canvas.drawLine(child.getLeft() - (divideOtherLineHeight / 2), child.getTop(),
                    child.getLeft() - (divideOtherLineHeight / 2),
                    child.getBottom(), paint);
        }
    }

    /**
     * Children added here get the shared click listener, replacing any listener they already had;
     * a null child is still passed on to super.
     */
    @Override
    public void addView(@Nullable View child) {
        super.addView(child);
        if (child != null) {
            child.setOnClickListener(onChildViewClickListener);
        }
    }

    /**
     * Default params wrap content and leave both spacings at the -1 sentinel, so the container
     * spacing applies.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Params of any other type fail this check, and ViewGroup then converts them through
     * generateLayoutParams(ViewGroup.LayoutParams), which keeps only width and height.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * 选择第index个子view
     *
     * @param index 子view的index
     */
    public void selectChild(int index) {
        // Out-of-range indexes change nothing and do not notify the listener.
        if (index >= 0 && index < getChildCount()) {
            switch (chooseMode) {
                case 0: {
                    //不处理点击
                    return;
                }
                case 1: {
                    //单选
                    for (int i = 0; i < getChildCount(); i++) {
                        if (index == i) {
                            getChildAt(i).setSelected(!chosenIndexes.contains(index));
                        } else {
                            getChildAt(i).setSelected(false);
                        }
                    }
                    // chosenIndexes is rebuilt from the clicked view's new state, so afterwards it
                    // holds either that index or nothing.
                    chosenIndexes.clear();
                    if (getChildAt(index).isSelected()) {
                        chosenIndexes.add(index);
                    }
                    break;
                }
            }
            // The field is read once into a local; the listener gets the clicked view and whether
            // its index is now chosen. In modes other than 0 and 1 the call reaches here without
            // any change to selection.
            OnChildClickListener tmpListener = childClickListener;
            if (tmpListener != null) {
                tmpListener.onChildClick(getChildAt(index), index, chosenIndexes.contains(index));
            }
        }
    }

    /**
     * The overlays are drawn after each child so they sit on top of it; they use child bounds from
     * onLayout and line flags from onMeasure.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugMarkers(canvas, child);
        drawDivideLine(canvas, child);
        drawDivideOtherLine(canvas, child);
        return more;
    }

    @Override
    public FlowLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * 获取已选中的索引列表
     *
     * @return 已选中索引
     */
    @NonNull
    public ArrayList<Integer> getChosenIndex() {
        // Returns a new list each call, so callers can change it without touching the selection;
        // HashSet iteration gives no guaranteed order.
        ArrayList<Integer> integerArrayList = new ArrayList<>();
        if (!chosenIndexes.isEmpty()) {
            integerArrayList.addAll(chosenIndexes);
        }
        return integerArrayList;
    }

    /**
     * The copy keeps only width and height; spacing stays at the sentinel and newLine false.
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places every child, GONE ones included, at the corner onMeasure stored in its params,
        // sized to its measured size; l, t, r and b are not needed because the stored corners
        // already include padding.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
            childView.layout(layoutParams.positionX, layoutParams.positionY,
                    layoutParams.positionX + childView.getMeasuredWidth(),
                    layoutParams.positionY + childView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Inner size inside the padding; it is the wrap limit on the main axis and the parentWidth
        // used for gravity.
        int parentWidth =
                MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int parentHeight =
                MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        //排列方向上所有行中的最大长度
        int minW = 0;
        //交叉方向上所有行的总长度
        int minH = 0;

        //当前行宽（含间距）
        int mCurrentLineWidth = 0;
        //当前行高（含间距）
        int mCurrentLineHeight = 0;
        //当前行中子视图的最大高（不含间距）
        int mCurrentLineMaxSize = 0;

        //当前行在交叉方向上的起始位置
        int mLastLineTopX = 0;
        //已排列的行数
        int lineCount = 0;

        //排列方向上的限定尺寸和测量模式
        int currentParentWidth = parentHeight;
        // Main-axis limit and mode: the height values for columns by default, replaced by the
        // width values for rows just below.
        int currentSpecMode = heightSpecMode;

        //横向排列时按宽度判断换行，竖直排列时按高度判断换行
        if (orientation == 0) {
            currentParentWidth = parentWidth;
            currentSpecMode = widthSpecMode;
        }
        // Cleared so the first line does not start with the last line of the previous pass.
        childViews.clear();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent specs minus padding, so a
            // MATCH_PARENT child takes the whole inner size even in a partly filled line.
            LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
            //先根据父视图的测量要求和layoutParams对宽高进行测量
            childView.measure(
                    getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight(), layoutParams.width),
                    getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom(), layoutParams.height));
            int currHorizontalSpacing = getHorizontalSpacing(layoutParams);
            int currVerticalSpacing = getVerticalSpacing(layoutParams);
            //然后获取到测量后的宽高
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            //rightSize、bottomSpacing 为排列方向上的尺寸和间距，bottomSize、rightSpacing 为交叉方向上的
            int bottomSize, rightSize;
            // Maps the child onto main and cross axes so the rest works for both orientations:
            // rightSize and bottomSpacing are the main-axis size and spacing, while bottomSize and
            // rightSpacing are the cross-axis ones.
            int bottomSpacing,rightSpacing;
            if (orientation == 0) {
                bottomSize = childHeight;
                rightSize = childWidth;
                bottomSpacing = currHorizontalSpacing;
                rightSpacing = currVerticalSpacing;
            } else {
                bottomSize = childWidth;
                rightSize = childHeight;
                bottomSpacing = currVerticalSpacing;
                rightSpacing = currHorizontalSpacing;
            }

            //计算当前行宽，currentLineEnd 为当前子视图的结束位置（不含间距）
            int currentLineEnd = mCurrentLineWidth + rightSize;
            // mCurrentLineWidth now includes this child's trailing spacing for the next child,
            // while currentLineEnd excludes it. A child therefore fits when its own end is within
            // the limit. For example, with a limit of 300 and a line already at 200 including
            // spacing, a 100-wide child ends at 300 and stays on the line.
            mCurrentLineWidth = currentLineEnd + bottomSpacing;

            //判断是否换行
            boolean newLine = false;
            // An explicit newLine flag always breaks; otherwise a break happens only under a
            // bounded mode, so with UNSPECIFIED every child stays on one line unless flagged.
            if (layoutParams.newLine) {
                newLine = true;
            } else if (currentSpecMode != MeasureSpec.UNSPECIFIED) {
                //尺寸受限时，超出最大尺寸则换行
                if (currentLineEnd > currentParentWidth) {
                    newLine = true;
                }
            }
            //如果当前是个新行需要重置一些数据
            if (newLine) {

                // Aligns the row just finished. currentLineEnd - childWidth -
                // currHorizontalSpacing recovers its end: widths 100 and 80 with spacing 10 give
                // 200, a 150-wide child makes currentLineEnd 350, and 350 - 150 - 10 = 190. This
                // equals the row's end when this child's spacing matches the previous child's. If
                // the very first child breaks, the list is empty and nothing moves.
                if (orientation == 0){
                    //横向，对上一行执行X轴对齐
                    applyLineGravity(childViews, currentLineEnd - childWidth - currHorizontalSpacing,
                            currentParentWidth, layoutGravity);
                }

                //我们开始新的一行的测量了
                //首先需要重置childViews
                childViews.clear();
                childViews.add(childView);
                //上一行的行高累加到起始位置
                mLastLineTopX = mLastLineTopX + mCurrentLineHeight;
                //当前行高为child的高+间距
                mCurrentLineHeight = bottomSize + rightSpacing;
                mCurrentLineMaxSize = bottomSize;
                //同理，当前行宽修改为child的宽+间距
                mCurrentLineWidth = rightSize + bottomSpacing;
                // The child is now first in the line, so its end equals its own size.
                currentLineEnd = rightSize;
            } else {
                //只是当前行的一个普通元素，没有超出父视图最后边界
                childViews.add(childView);
            }
            //只取最大高度
            mCurrentLineHeight = Math.max(mCurrentLineHeight, bottomSize + rightSpacing);
            // Line height with spacing positions the next line, while the largest size without
            // spacing sizes the last line, so the final line adds no trailing cross spacing.
            mCurrentLineMaxSize = Math.max(mCurrentLineMaxSize, bottomSize);

            //记录当前子视图的X,Y坐标
            int XL,YL;
            // Top-left corner including padding: the main-axis start is the child's end minus its
            // size, and the cross-axis start is the current line offset.
            if (orientation == 0) {
                XL = getPaddingLeft() + currentLineEnd - rightSize;
                YL = getPaddingTop() + mLastLineTopX;
            } else {
                XL = getPaddingLeft() + mLastLineTopX;
                YL = getPaddingTop() + currentLineEnd - childHeight;
            }
            layoutParams.setPosition(XL, YL);

            //记录当前的为新行
            if (newLine || i == 0) {
                // The child at index 0, or any child that broke, starts a line; lineCount counts
                // these starts and sets inFirstLine below, which drawDivideOtherLine reads.
                layoutParams.setLineStart(true);
                lineCount++;
            } else {
                layoutParams.setLineStart(false);
            }
            layoutParams.inFirstLine = lineCount <= 1;

            // minW is the longest line end on the main axis. minH is the last line's offset plus
            // its largest child; for example, rows of heights 40 and 30 with vertical spacing 8
            // give 48 + 30 = 78.
            minW = Math.max(minW, currentLineEnd);
            minH = mLastLineTopX + mCurrentLineMaxSize;

            // Rows are otherwise aligned only when a later child breaks them, so the final row is
            // aligned at its last visible child; trailing GONE children do not delay this.
            if (orientation == 0 && isLastVisibleChild(i)) {
                //横向，对最后一行执行X轴对齐
                applyLineGravity(childViews, currentLineEnd,
                        currentParentWidth, layoutGravity);
            }
        }
        //横向排列需要加上paddingleft和paddingright
        if (orientation == 0) {
            //minW是当前的children横向时的最大宽
            minW += getPaddingLeft() + getPaddingRight();
            minH += getPaddingBottom() + getPaddingTop();
        } else {
            // In columns minW is the main-axis length, which is height, so it takes top and bottom
            // padding; the values are swapped back when the size is set.
            minW += getPaddingBottom() + getPaddingTop();
            minH += getPaddingLeft() + getPaddingRight();
        }

        // Column gravity runs once after the loop, on childViews, which now holds only the last
        // column. With AT_MOST the widest child there sets the column width, with EXACTLY the
        // inner width does, and with UNSPECIFIED nothing is aligned.
        if (orientation == 1) {
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                applyColumnGravity(childViews, 0);
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                applyColumnGravity(childViews, parentWidth);
            }
        }

        //需要在最后调用,计算出宽高
        if (orientation == 0) {
            // resolveSize keeps the content size under an AT_MOST limit, uses an EXACTLY size as
            // given, and takes the content size when unspecified.
            setMeasuredDimension(resolveSize(minW, widthMeasureSpec),
                    resolveSize(minH, heightMeasureSpec));
        } else {
            // For columns minH is the cross size, which becomes the width, and minW the main size,
            // which becomes the height.
            setMeasuredDimension(resolveSize(minH, widthMeasureSpec),
                    resolveSize(minW, heightMeasureSpec));
        }
    }

    /**
     * A null listener stops notifications, while selection still updates in single-choice mode.
     */
    public void setChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    /**
     * 设置选择模式
     *
     * @param chooseMode 选择模式
     */
    public void setChooseMode(@ChooseMode int chooseMode) {
        // Takes effect on the next click; the current selection and chosenIndexes are kept as they
        // are.
        this.chooseMode = chooseMode;
    }

    /**
     * 选择模式
     */
    public @interface ChooseMode {
    }

    /**
     * FlowLayout 的布局参数
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * -1 marks a spacing as unset, so an explicit spacing of -1 px cannot be told apart from
         * none.
         */
        private static int defaultValue = -1;
        /**
         * 水平方向间距
         */
        private int horizontalSpacing = defaultValue;
        /**
         * 垂直方向间距
         */
        private int verticalSpacing = defaultValue;
        /**
         * 是否换行
         */
        private boolean newLine = false;

        /**
         * x 起始位置
         */
        private int positionX;
        /**
         * y 起始位置
         */
        private int positionY;

        /**
         * 是否为行首元素
         */
        private boolean lineStart;

        /**
         * 是否处于第一行
         */
        private boolean inFirstLine = false;

        /**
         * Reads per-child spacing and newLine from XML; spacing that is not set stays at the -1
         * sentinel.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            initAttributes(context, attrs);
        }

        private void initAttributes(Context context, AttributeSet attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.KitFlowLayout_LayoutParams);
            try {
                horizontalSpacing = typedArray
                        .getDimensionPixelSize(
                                R.styleable.KitFlowLayout_LayoutParams_kit_layout_horizontalSpacing,
                                defaultValue);
                verticalSpacing = typedArray
                        .getDimensionPixelSize(
                                R.styleable.KitFlowLayout_LayoutParams_kit_layout_verticalSpacing,
                                defaultValue);
                newLine = typedArray
                        .getBoolean(R.styleable.KitFlowLayout_LayoutParams_kit_layout_newLine,
                                false);
            } finally {
                typedArray.recycle();
            }
        }


        public int getPositionY() {
            return positionY;
        }

        /**
         * 是否自定义了水平间距属性
         *
         * @return true自定义
         */
        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != defaultValue;
        }

        /**
         * 设置是否是行首元素
         *
         * @param lineStart 是否是行首
         */
        public void setLineStart(boolean lineStart) {
            this.lineStart = lineStart;
        }

        /**
         * 设置在FlowLayout的位置
         *
         * @param x x位置
         * @param y y位置
         */
        public void setPosition(int x, int y) {
            // onMeasure sets the corner here and the gravity methods shift it later in the same
            // pass; onLayout reads the result.
            this.positionX = x;
            this.positionY = y;
        }

        /**
         * 是否自定义了垂直间距属性
         *
         * @return true自定义
         */
        public boolean hasVerticalSpacing() {
            return verticalSpacing != defaultValue;
        }

        public int getPositionX() {
            return positionX;
        }

        /**
         * Spacing stays unset and newLine false, so the container defaults apply.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * 子视图点击监听
     */
    public interface OnChildClickListener {
        /**
         * 子视图点击监听
         *
         * @param view    点击的子视图
         * @param index   点击的子视图索引
         * @param success 当前视图的选中状态 true 选中 false 未选中
         */
        void onChildClick(View view, int index, boolean success);
    }
}
