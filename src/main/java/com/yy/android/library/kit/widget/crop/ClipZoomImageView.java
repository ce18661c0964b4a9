/*
 * Image view for a crop screen that supports panning and pinch-zooming through one Matrix, applied
 * in ScaleType.MATRIX. The first onSizeChanged, while needsLayout is true, derives verticalMargin
 * so that a square of screen-width side sits vertically centred. It then fits the drawable with
 * fitImageToView and builds clipRect for that square. onTouch passes each event to the
 * ScaleGestureDetector, whose onScale calls scaleImage, and then pans by the averaged pointer
 * movement through translateImage. After each pan or zoom, constrainToBounds or centerImage shifts
 * the mapped image back against the square's edges or centres it.
 */
package com.yy.android.library.kit.widget.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.yy.android.library.kit.util.ScreenUtil;

/**
 * 可以缩放与拖动的布局
 **/
public class ClipZoomImageView extends androidx.appcompat.widget.AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {
    /**
     * Scratch buffer reused by getScale for Matrix.getValues.
     */
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector = null;
    /**
     * The single transform for the drawable; every step post-multiplies it, so translations and
     * scales compose in the order they are called.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * True until fitImageToView first runs; after that, size changes neither refit the image nor
     * rebuild clipRect.
     */
    private boolean needsLayout = true;
    /**
     * Intrinsic drawable size, set in fitImageToView; getMatrixRectF maps this rectangle, so it is
     * 0x0 until the fit happens.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Recomputed on each pan: false on an axis where the mapped image is smaller than the screen
     * width, so constrainToBounds leaves that axis alone.
     */
    private boolean canMoveVertical;
    private boolean canMoveHorizontal;
    private int verticalMargin;
    /**
     * Pointer count of the previous event; when it changes, lastX/lastY re-anchor to the new
     * centroid so adding or lifting a finger does not make the image jump.
     */
    private int lastPointerCount;
    private float lastX;
    private float lastY;
    /**
     * Square from (0, verticalMargin) to (screenWidth, verticalMargin + screenWidth); null until
     * the first onSizeChanged.
     */
    private RectF clipRect;
    private int screenWidth;
    private int screenHeight;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once at construction and never refreshed.
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        // onTouch always returns true, so this view consumes every touch event.
        setOnTouchListener(this);
    }


    private void centerImage() {
        RectF rectF = getMatrixRectF();
        float deltaX = 0, deltaY = 0;
        // When the image is at least screen-wide, an edge gap is closed; if both sides gap, the
        // right-side correction wins because it is assigned last.
        if (rectF.width() >= screenWidth) {
            if (rectF.left > 0) {
                deltaX = clipRect.left - rectF.left;
            }
            if (rectF.right < clipRect.right) {
                deltaX = clipRect.right - rectF.right;
            }
        }

        if (rectF.height() >= clipRect.height()) {
            if (rectF.top > clipRect.top) {
                deltaY = clipRect.top - rectF.top;
            }
            if (rectF.bottom < clipRect.bottom) {
                deltaY = clipRect.bottom - rectF.bottom;
            }
        }

        // A narrower image is instead centred on the screen's horizontal midpoint, overriding any
        // edge correction.
        if (rectF.width() < screenWidth) {
            deltaX = screenWidth * 0.5f - (rectF.right - rectF.width() * 0.5f);
        }
        if (rectF.height() < screenWidth) {
            /**高度不足时在选框内垂直居中**/
            deltaY = screenWidth * 1.0f / 2 + verticalMargin - (rectF.bottom - rectF.height() * 0.5f);
        }
        // Only the matrix changes here; callers must call setImageMatrix to show it.
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    private void translateImage(float deltaX, float deltaY) {
        if (getDrawable() == null) {
            return;
        }
        RectF rectF = getMatrixRectF();
        // Both flags are reset on every pan so they reflect the image's current size.
        canMoveVertical = canMoveHorizontal = true;
        if (rectF.width() < screenWidth) {
            canMoveHorizontal = false;
            deltaX = 0;
        }
        if (rectF.height() < screenWidth) {
            canMoveVertical = false;
            deltaY = 0;
        }
        imageMatrix.postTranslate(deltaX, deltaY);
        // Clamping after the move stops a drag from pulling an image edge inside the square, e.g.
        // top at 420 dragged down 50 is shifted back by -50.
        constrainToBounds();
        setImageMatrix(imageMatrix);
    }

    /**
     * 获得当前的缩放值
     *
     * @return scale of the matrix.
     */
    public final float getScale() {
        // The matrix only receives uniform scales and translations here, so the X scale equals the
        // overall scale.
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 获得图片经矩阵变换后的区域
     *
     * @return RectF of the matrix.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        // Without a drawable an empty rectangle at the origin is returned.
        if (null != d) {
            rectF.set(0, 0, imageWidth, imageHeight);
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /***
     * 图片移动边界
     */
    private void constrainToBounds() {
        RectF rectF = getMatrixRectF();
        float deltaX = 0, deltaY = 0;
        // The two vertical checks never both apply: canMoveVertical is false when the image is
        // shorter than the square, and a taller image cannot gap at both top and bottom.
        if (rectF.top > clipRect.top && canMoveVertical) {
            deltaY = clipRect.top - rectF.top;
        }

        if (rectF.bottom < clipRect.bottom && canMoveVertical) {
            deltaY = clipRect.bottom - rectF.bottom;
        }

        if (rectF.left > clipRect.left && canMoveHorizontal) {
            deltaX = clipRect.left - rectF.left;
        }

        if (rectF.right < clipRect.right && canMoveHorizontal) {
            deltaX = clipRect.right - rectF.right;
        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 缩放
     */
    private void scaleImage(ScaleGestureDetector detector) {
        float scaleFactor;
        float currentScaledWidth = imageWidth * getScale();
        float currentScaledHeight = imageHeight * getScale();
        scaleFactor = detector.getScaleFactor();
        // Portrait or square images are bounded by width, landscape ones by height; a zoom is
        // applied only while the current size is within these limits (with one pixel of slack),
        // and otherwise the gesture is ignored.
        if (imageWidth <= imageHeight) {
            if (currentScaledWidth <= screenWidth * 3 + 1 && currentScaledWidth >= screenWidth - 1) {
                // The factor is clamped so the result lands exactly on the limit, e.g. screenWidth
                // 1080 and width 3000 with factor 1.2 gives 3600 ≥ 3240, so the factor becomes
                // 1.08.
                if (currentScaledWidth * scaleFactor >= screenWidth * 3) {
                    scaleFactor = (screenWidth * 3 * 1.0f) / currentScaledWidth;
                } else if (currentScaledWidth * scaleFactor < screenWidth) {
                    scaleFactor = (screenWidth * 1.0f) / currentScaledWidth;
                }
                // Scales around the pinch focus, then centerImage re-aligns the result against the
                // square.
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                centerImage();
                setImageMatrix(imageMatrix);
            }
        } else {
            // In the landscape branch the upper limit uses screenHeight while the lower limit is
            // still the square side, screenWidth.
            if (currentScaledHeight <= screenHeight * 3 + 1 && currentScaledHeight >= screenWidth - 1) {
                if (currentScaledHeight * scaleFactor >= screenHeight * 3) {
                    scaleFactor = (screenHeight * 3 * 1.0f) / currentScaledHeight;
                } else if (currentScaledHeight * scaleFactor < screenWidth) {
                    scaleFactor = (screenWidth * 1.0f) / currentScaledHeight;
                }
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                centerImage();
                setImageMatrix(imageMatrix);
            }
        }
    }

    /**
     * 自适应父容器的宽高
     */
    public void fitImageToView() {
        // Cleared before the drawable check, so even without a drawable later size changes will
        // not refit; imageMatrix is not reset, so this transform composes onto any existing one.
        needsLayout = false;
        Drawable d = getDrawable();
        if (null == d) {
            return;
        }
        int viewHeight = getHeight();
        imageWidth = d.getIntrinsicWidth();
        imageHeight = d.getIntrinsicHeight();
        float scale = 1f;
        // A narrow, tall image fits the width; a wide, short image fits the height between the
        // margins; an image smaller in both takes the larger ratio; an image larger in both keeps
        // scale 1. Example: view 1080x1920 with margin 420 and image 540x400 gives ratios 2 and
        // 2.7, so 2.7.
        if (imageWidth < getWidth() && imageHeight > getHeight() - verticalMargin * 2) {
            scale = getWidth() * 1.0f / imageWidth;
        }

        if (imageHeight < getHeight() - verticalMargin * 2 && imageWidth > getWidth()) {
            scale = (getHeight() * 1.0f - verticalMargin * 2) / imageHeight;
        }

        if (imageWidth < getWidth() && imageHeight < getHeight() - verticalMargin * 2) {
            scale = Math.max(getWidth() * 1.0f / imageWidth, (getHeight() * 1.0f - verticalMargin * 2) / imageHeight);
        }
        // Centres the image first, then scales it about the view centre; the translation uses
        // integer division.
        imageMatrix.postTranslate((screenWidth - imageWidth) / 2, (viewHeight - imageHeight) / 2);
        imageMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true makes the detector treat each event as consumed, so every getScaleFactor
        // is relative to the previous event, which matches the incremental postScale.
        if (getDrawable() == null) {
            return true;
        }
        scaleImage(detector);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // True so the detector goes on to report scale events.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!needsLayout) {
            return;
        }
        // Example: height 1920, screen width 1080 gives 420; this must be set before
        // fitImageToView, which reads it.
        verticalMargin = (getHeight() - screenWidth) / 2;

        setBackgroundColor(0xff000000);
        fitImageToView();
        clipRect = new RectF(0, verticalMargin, screenWidth + 0, verticalMargin + screenWidth);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, and the centroid pan below still runs during a
        // pinch.
        scaleDetector.onTouchEvent(event);
        final int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        // The average of all pointer positions is the pan anchor.
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
        }

        lastPointerCount = pointerCount;
        // getAction is not masked, so pointer-down/up events match no case and only MOVE, UP and
        // CANCEL act.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                translateImage(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting the count makes the first event of the next gesture re-anchor
                // lastX/lastY.
                lastPointerCount = 0;
                break;
        }
        return true;
    }
}
