/*
 * ImageSpan that positions its drawable vertically by mVerticalAlignment and reserves line height
 * to match. getSize is called during layout: it returns the width and, when font metrics are
 * passed, stretches ascent/top or descent/bottom so the line fits the image. draw then computes
 * the drawable's top edge for the same alignment and paints it there. Value 1 rests the image on
 * the baseline, 2 hangs it from the line top, 3 centres it on the text, and any other value sits
 * it on the line bottom.
 */
package com.yy.android.library.kit.util.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * 支持多种垂直对齐方式的ImageSpan。
 * 不处理dp/sp的转换
 */

public class CenterImageSpan extends ImageSpan {

    /**
     * Weak reference lets the drawable be reclaimed; getCachedDrawable refetches through
     * getDrawable once it is cleared.
     */
    private WeakReference<Drawable> cachedDrawable;

    private Drawable getCachedDrawable() {
        Drawable d = null;
        if (cachedDrawable != null) {
            d = cachedDrawable.get();
        }
        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Rect rect = d.getBounds();

        float drawY;
        // drawY is the drawable's top edge in canvas coordinates; y is the baseline, and top and
        // bottom are the line bounds.
        switch (mVerticalAlignment) {
            case 2:
                drawY = top;
                break;

            case 3:
                // Centres the image on the text's midpoint using integer maths. Example: y=100,
                // ascent=-40, descent=10 gives (10+200-40)/2=85; height 30 gives 85-15=70.
                drawY = (fm.descent + y + y + fm.ascent) / 2 - rect.height() / 2;
                break;

            case 1:
                drawY = y - rect.height();
                break;

            default:
                drawY = bottom - rect.height();
                break;
        }

        // save/restore keeps the translate from shifting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, drawY);
        d.draw(canvas);
        canvas.restore();

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();


        // fm is null when the caller wants only the width, so metrics are left untouched.
        if (fm != null) {
            Paint.FontMetrics fmPaint = paint.getFontMetrics();
            // Extra space beyond ascent and descent is carried over, so top and bottom keep the
            // same gap after shifting.
            float fmTopExtra = fmPaint.top - fmPaint.ascent;
            float fmBottomExtra = fmPaint.bottom - fmPaint.descent;
            int mDrawableHeight = rect.height();


            float topPosition = fmPaint.descent - mDrawableHeight;
            float bottomPosition = mDrawableHeight + fmPaint.ascent;
            // Baseline-relative midpoint of the text; ascent -40 and descent 10 give 10-25=-15.
            float centerPosition = fmPaint.descent - (fmPaint.descent - fmPaint.ascent) / 2.0f;

            switch (mVerticalAlignment) {
                case 2:
                    fm.descent = (int) bottomPosition;
                    fm.bottom = (int) (bottomPosition + fmBottomExtra);
                    break;

                case 3:
                    // Example with height 30 and centre -15: ascent becomes -30 and descent 0,
                    // spanning the image around the text centre.
                    fm.ascent = (int) (centerPosition - (mDrawableHeight / 2));
                    fm.top = (int) (centerPosition - (mDrawableHeight / 2) + fmTopExtra);
                    fm.descent = (int) (centerPosition + (mDrawableHeight / 2));
                    fm.bottom = (int) (centerPosition + (mDrawableHeight / 2) + fmBottomExtra);
                    break;

                case 1:
                    // Raises the ascent to the full image height so the image fits entirely above
                    // the baseline.
                    fm.ascent = -mDrawableHeight;
                    fm.top = (int) (fm.ascent + fmTopExtra);
                    break;

                default:
                    fm.ascent = (int) topPosition;
                    fm.top = (int) (topPosition + fmTopExtra);
                    break;
            }

        }
        // Advance width is the right edge of the bounds, which equals the width when left is 0.
        return rect.right;


    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Alignment {
    }

    protected CenterImageSpan() {
        super((Bitmap) null);
    }
}
