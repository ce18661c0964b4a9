/*
 * Draws text in the typeface that FontManager creates from fonts/iconfont.ttf, so characters
 * appear as icon glyphs. When the mirrored attribute is on (true when unset) and LayoutUtils
 * reports a right-to-left layout, onDraw flips the canvas horizontally about the view's centre
 * before the text is drawn, so the icons appear mirrored.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.LayoutUtils;
import club.daltelio.utils.FontManager;

public class IconFontTextView extends TextView {

  private boolean mirrored = false;

  public IconFontTextView(Context context) {
    this(context, null);
  }

  public IconFontTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public IconFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void drawMirrored(Canvas canvas) {
    if (mirrored && LayoutUtils.isRtl()) {
      // A scale of -1 on x about the centre keeps the glyphs inside the view; for example, a view
      // 100px wide flips about x = 50.
      canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
    }
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView);
    mirrored = ta.getBoolean(0, true);
    ta.recycle();
    setTypeface(FontManager.createTypeface(context, "fonts/iconfont.ttf"));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // This has to come before super.onDraw, because only drawing done after the scale is mirrored.
    drawMirrored(canvas);
    super.onDraw(canvas);
  }
}
