/*
 * Places visible children left to right in rows, starting a new row whenever the next child plus
 * the horizontal spacing would exceed the available width. onMeasure measures every child and
 * groups them into RowMeasurement objects, which track each row's width and tallest child, then
 * sizes the view from those rows. The rows are stored so that onLayout, applying the same wrap
 * rule, can move each new row down by the previous row's height plus the vertical spacing. In
 * right-to-left layouts each child's x position is mirrored, and maxLine limits how many rows
 * count toward the measured size.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import club.daltelio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RowLayout extends ViewGroup {

  /**
   * 同一行中子View之间的水平间距
   */
  private int horizontalSpacing;

  /**
   * 行间距
   */
  private int verticalSpacing;

  /**
   * Caps the number of rows in onMeasure; the constructor's Integer.MAX_VALUE means no cap.
   */
  private int maxLine;

  /**
   * 每行的宽高度量
   */
  private List<RowMeasurement> rows = Collections.emptyList();

  public RowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Set before the attributes are read, so the cap stays unlimited when XML gives no value.
    this.maxLine = Integer.MAX_VALUE;

    readAttributes(context, attrs);
  }

  /**
   * 读取属性
   *
   * @param context 上下文
   * @param attrs 属性集
   */
  private void readAttributes(Context context, AttributeSet attrs) {

    if (attrs == null) {
      return;
    }

    final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RowLayout);
    if (typedArray == null) {
      return;
    }

    Resources resources = context.getResources();

    final int count = typedArray.getIndexCount();
    // Only attributes set in XML are visited, so an absent spacing stays 0 and maxLine keeps its
    // value from the constructor.
    for (int index = 0; index < count; ++index) {
      int attr = typedArray.getIndex(index);
      if (attr == 0) {
        this.horizontalSpacing = typedArray.getDimensionPixelSize(attr, (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, resources.getDisplayMetrics()));
      } else if (attr == 1) {
        this.verticalSpacing = typedArray.getDimensionPixelSize(attr, (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, resources.getDisplayMetrics()));
      } else if (attr == 2) {
        this.maxLine = typedArray.getInteger(attr, Integer.MAX_VALUE);
      }
    }

    typedArray.recycle();
  }

  /**
   * 得到所有未隐藏(非GONE)的子View
   *
   * @return 所有view的集合
   */
  private List<View> getLayoutChildren() {
    // GONE children take no space; measure and layout both walk this filtered list, so they assign
    // the same rows.
    List<View> children = new ArrayList<View>();
    for (int i = 0; i < this.getChildCount(); i++) {
      View view = this.getChildAt(i);
      if (view.getVisibility() != GONE) {
        children.add(view);
      }
    }
    return children;
  }

  /**
   * 通过LayoutParams中的参数来得到每个子View测量的参数
   *
   * @param layoutParamsSize layoutparams中的长度和宽度
   * @param selfSize 自身宽高
   * @param selfMode 自身wrap、match、atmost的模式
   * @return 测量Spec
   */
  private int makeChildMeasureSpec(int layoutParamsSize, int selfSize, int selfMode) {
    int childMeasureSpec;
    // MATCH_PARENT gets exactly the available size. WRAP_CONTENT gets up to that size, or no limit
    // when this view is unconstrained. A fixed size is passed on as exact: 48px stays 48px EXACTLY
    // even when only 30px are available.
    if (layoutParamsSize == ViewGroup.LayoutParams.MATCH_PARENT) {
      childMeasureSpec = MeasureSpec.makeMeasureSpec(selfSize, MeasureSpec.EXACTLY);
    } else if (layoutParamsSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
      int childMode = selfMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST;
      childMeasureSpec = MeasureSpec.makeMeasureSpec(selfSize, childMode);
    } else {
      childMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParamsSize, MeasureSpec.EXACTLY);
    }
    return childMeasureSpec;
  }

  protected int getHorizontalPadding() {
    return getPaddingLeft() + getPaddingRight();
  }

  protected int getVerticalPadding() {
    return getPaddingTop() + getPaddingBottom();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

    int currentX = getPaddingLeft();
    int currentY = getPaddingTop();

    // This is the same content width that onMeasure wrapped against, so the wrap test below
    // reproduces the measured rows.
    int widthWithoutPadding = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    Iterator<RowMeasurement> rowIterator = rows.iterator();
    // Relies on onMeasure having filled rows; each measure pass adds at least one row.
    RowMeasurement currentRow = rowIterator.next();

    //遍历所有的View，并布局到相应的位置
    for (View childView : getLayoutChildren()) {

      int cWidth = childView.getMeasuredWidth();
      int cHeight = childView.getMeasuredHeight();

      // currentX minus the left padding equals the row's width so far plus one horizontal spacing,
      // which matches RowMeasurement.widthWithGap.
      if (currentX - getPaddingLeft() + cWidth > widthWithoutPadding) {
        currentX = getPaddingLeft();
        // Moves down by the finished row's tallest child plus verticalSpacing.
        currentY += (currentRow.getLineHeight() + verticalSpacing);
        // Rows past maxLine were not kept, so once the iterator runs out the last kept row's
        // height keeps being used.
        if (rowIterator.hasNext()) {
          currentRow = rowIterator.next();
        }
      }

      int x;
      if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
        x = currentX;
      } else {
        // Mirrors the left-to-right position inside the content box. For example, with a content
        // width of 300, no padding, and a child 80 wide at offset 0, x = 220, so the first child
        // sits at the right edge.
        x = getPaddingLeft() + widthWithoutPadding - cWidth - (currentX - getPaddingLeft());
      }

      childView.layout(x, currentY, x + cWidth, currentY + cHeight);

      currentX += cWidth + horizontalSpacing;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int wMode = MeasureSpec.getMode(widthMeasureSpec);
    int hMode = MeasureSpec.getMode(heightMeasureSpec);

    // This is the content size available to children; padding is added back when the size is
    // computed from content.
    int wSize = MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding();
    int hSize = MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding();

    List<RowMeasurement> measureRow = new ArrayList<RowMeasurement>();
    RowMeasurement currentRow = new RowMeasurement(wSize, wMode);//初始化一行
    measureRow.add(currentRow);

    for (View childView : getLayoutChildren()) {
      //测量每个子View的大小
      LayoutParams layoutParams = childView.getLayoutParams();
      int cWidthMeasureSpec = makeChildMeasureSpec(layoutParams.width, wSize, wMode);
      int cHeightMeasureSpec = makeChildMeasureSpec(layoutParams.height, hSize, hMode);
      childView.measure(cWidthMeasureSpec, cHeightMeasureSpec);

      //存在一行放不下的情况，就采用在后面重新添加一行的方式来操作
      int cWidth = childView.getMeasuredWidth();
      int cHeight = childView.getMeasuredHeight();
      // A child wider than the whole row still starts a new row. Once maxLine rows exist, a new
      // row is created but not kept, so later children go into it and add nothing to the measured
      // size.
      if (currentRow.wouldOverflow(cWidth)) {
        currentRow = new RowMeasurement(wSize, wMode);
        if (measureRow.size() < maxLine) {
          measureRow.add(currentRow);
        }
      }

      currentRow.addChild(cWidth, cHeight);//添加一行的子View。指进行子View的行布局
    }

    int totalWidth = 0;
    int totalHeight = 0;

    for (int i = 0; i < measureRow.size(); i++) {
      currentRow = measureRow.get(i);
      totalHeight += currentRow.getLineHeight();
      // Spacing goes only between rows; for example, rows 40 and 30 high with a verticalSpacing of
      // 8 give 78.
      if (i < measureRow.size() - 1) {
        totalHeight += verticalSpacing;
      }

      totalWidth = Math.max(totalWidth, currentRow.getLineWidth());
    }

    int measuredWidth;
    // An exact spec is used as given; otherwise the size reported is the widest row or the summed
    // heights, plus padding.
    if (wMode == MeasureSpec.EXACTLY) {
      measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    } else {
      measuredWidth = totalWidth + getHorizontalPadding();
    }

    int measuredHeight;
    if (hMode == MeasureSpec.EXACTLY) {
      measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    } else {
      measuredHeight = totalHeight + getVerticalPadding();
    }

    setMeasuredDimension(measuredWidth, measuredHeight);

    // Kept unmodifiable so that onLayout reads exactly what this pass produced.
    rows = Collections.unmodifiableList(measureRow);

  }

  public void setMaxLine(int maxLine) {
    // The value is only stored; it takes effect at the next onMeasure, which this setter does not
    // request.
    this.maxLine = maxLine;
  }

  /**
   * 定义每行View的测量大小和个数
   */
  private final class RowMeasurement {

    private final int widthMode;
    /**
     * The content width of this view; it is ignored when widthMode is UNSPECIFIED.
     */
    private final int maxWidth;

    /**
     * 行宽度
     */
    private int lineWidth;

    /**
     * 每行的高度
     */
    private int lineHeight;

    public RowMeasurement(int maxWidth, int widthMode) {
      this.maxWidth = maxWidth;
      this.widthMode = widthMode;
    }

    /**
     * 获取宽度，由于新添加的内容和horizontialSpacing相关，所以新加的内容和当前已包裹内容做融合的影响
     *
     * @param extra 内容宽度
     * @return 宽度
     */
    private int widthWithGap(int extra) {

      int result = extra;
      // The first child of a row adds no spacing. For example, a row 100 wide with spacing 6 and a
      // 50-wide child gives 156, while an empty row gives 50.
      if (lineWidth != 0) {
        result += lineWidth + horizontalSpacing;
      }
      return result;
    }

    /**
     * 检查能否在当前行显示该View
     *
     * @param extra 新添加内容
     * @return 是否是过多
     */
    public boolean wouldOverflow(int extra) {
      // With an UNSPECIFIED width every child stays on one row.
      return widthMode != MeasureSpec.UNSPECIFIED && widthWithGap(extra) > this.maxWidth;
    }

    /**
     * 获取行高度
     *
     * @return 行高度
     */
    public int getLineHeight() {
      return lineHeight;
    }

    /**
     * 添加子元素
     *
     * @param childWidth 子元素的宽度
     * @param childHeight 子元素的高度
     */
    public void addChild(int childWidth, int childHeight) {
      this.lineWidth = widthWithGap(childWidth);
      // The row's height is that of its tallest child so far.
      this.lineHeight = Math.max(this.lineHeight, childHeight);
    }

    /**
     * 获取行的宽度
     *
     * @return 行宽度
     */
    public int getLineWidth() {
      return this.lineWidth;
    }
  }

}
