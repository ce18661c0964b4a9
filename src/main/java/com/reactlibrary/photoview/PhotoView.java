/*
 * Zooms the view itself, not its image matrix, by setting scaleX and scaleY from a
 * ScaleGestureDetector. Multi-touch events go to the detector only while zoomable is set. All
 * other touches reach the normal ImageView handling.
 */
package com.reactlibrary.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be pinch-zoomed between 1x and 3x while zoomable. Turning zoom off shows the
 * whole image again.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;
    /**
     * Off by default, so pinches are ignored until setZoomable(true) is called.
     */
    private boolean zoomable = false;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current one times the detector's step, clamped to 1..3. For
                // example, 2.5 × 1.5 = 3.75 becomes 3, and 0.8 × 0.9 = 0.72 becomes 1.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                // The pivot follows the fingers' focus point, so the zoom centres where the
                // fingers are.
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    public boolean isZoomable() {
        return zoomable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomable && event.getPointerCount() > 1) {
            // Stops parents from taking the pinch as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Single-finger events skip the detector, so the detector only sees events while two
            // or more fingers are down.
            return scaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
