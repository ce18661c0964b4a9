/*
 * View sized to the status bar. Its width is the full screen width. From Android 5.0 its height is
 * the status bar height read from the platform dimension resource; below that version the height
 * is zero.
 */
package com.cyvarel.android.library.style.view.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

/**
 * 用于填充View，顶部变成透明之后，防止内部元素到顶部填充
 * */
public class StyleStatusBarFillView extends View {

  public StyleStatusBarFillView(Context context) {
    super(context);
  }

  public StyleStatusBarFillView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public StyleStatusBarFillView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Cached height in pixels. Zero means it has not been read yet, so a device that reports zero is
   * read again on each getStatusBarHeight call.
   */
  private int statusBarHeight;



  /**
   * Returns a width of 0 when no WindowManager is available, because the metrics stay unfilled.
   */
  private int getScreenWidth(Context context){
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    if (wm != null) {
      wm.getDefaultDisplay().getMetrics(outMetrics);
    }
    return outMetrics.widthPixels;
  }

  public static int readStatusBarHeight(Context context){
    int statusBarHeight = 0;
    // Looks up the framework's status_bar_height dimen by name. A resource id of 0 means it is
    // absent, which leaves the height at 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  public int getStatusBarHeight(){
    if(statusBarHeight == 0)
      statusBarHeight = readStatusBarHeight(this.getContext());
    return statusBarHeight;
  }

  /**
   * The measure specs from the parent are ignored entirely.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      // Fills the cached field, which the next line reads directly.
      getStatusBarHeight();
      setMeasuredDimension(getScreenWidth(this.getContext()), statusBarHeight);
    }else{
      // 5.0 以下高度为 0
      setMeasuredDimension(getScreenWidth(this.getContext()), 0);
    }
  }
}
