package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for uCrop's overlay (uCrop is not served): dims what lies outside the centred square
 * crop area and may draw its frame and a 3x3 grid.
 */
public class OverlayView extends View {
    private boolean showFrame = true;
    private boolean showGrid = true;
    private int dimmedColor = 0x8c000000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context) {
        super(context);
    }

    public void setShowCropFrame(boolean show) {
        showFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showGrid = show;
        invalidate();
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The crop area here is always the centred square of the view; uCrop's overlay sizes it by
        // a target aspect ratio set on it.
        int w = getWidth(), h = getHeight(), side = Math.min(w, h);
        int left = (w - side) / 2, top = (h - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dimmedColor);
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, top + side, w, h, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, w, top + side, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        if (showFrame) canvas.drawRect(left, top, left + side, top + side, paint);
        if (showGrid) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(left + side * i / 3f, top, left + side * i / 3f, top + side, paint);
                canvas.drawLine(left, top + side * i / 3f, left + side, top + side * i / 3f, paint);
            }
        }
    }
}
