/*
 * Draws a crop overlay: translucent dark bands around a clear window, and a stroked border around
 * that window. onSizeChanged recomputes the insets. The side bands are 2 pixels wide. The top and
 * bottom bands each take half of whatever view height exceeds the screen width. The window is
 * therefore the view width minus 4 wide and about screen-width tall, centred vertically.
 */
package com.yy.android.library.kit.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.android.library.kit.util.ScreenUtil;

public class ClipImageBorderView extends View {
    /**
     * 左右遮罩的宽度
     */
    private int sideInset;
    /**
     * 上下遮罩的高度
     */
    private int verticalInset;
    /**
     * 边框的颜色，默认为白色
     */
    private int borderColor = Color.parseColor("#FFFFFF");
    /**
     * 边框的宽度
     */
    private int borderWidth = 4;
    /**
     * One paint serves both the fill pass and the stroke pass, so onDraw sets its color and style
     * again before each pass.
     */
    private Paint paint;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on every draw because the previous draw left the paint in stroke style with the
        // border color.
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        /**左**/
        canvas.drawRect(0, 0, sideInset, getHeight(), paint);
        /**右**/
        canvas.drawRect(getWidth() - sideInset, 0, getWidth(), getHeight(), paint);
        /**上**/
        canvas.drawRect(sideInset, 0, getWidth() - sideInset, verticalInset, paint);
        /**下**/
        canvas.drawRect(sideInset, getHeight() - verticalInset, getWidth() - sideInset, getHeight(), paint);
        /**中间**/
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        /**将中间选框，上下空余alpha的区域也显示至方型选框**/
        canvas.drawRect(sideInset, verticalInset, getWidth() - sideInset, getHeight() - verticalInset, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        sideInset = 2;
        // Example: a view 1920 high on a screen 1080 wide gives (1920 - 1080) / 2 = 420 px bands;
        // a view shorter than the screen width gives a negative inset.
        verticalInset = (getHeight() - (screenWidth)) / 2;
    }
}
