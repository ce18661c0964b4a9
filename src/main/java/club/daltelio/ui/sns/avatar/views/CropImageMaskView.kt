/*
 * Draws a translucent overlay across the whole view with a circular hole cut out, as a guide over
 * an image being cropped. On every onDraw it builds a full-size tint bitmap, erases a circle whose
 * diameter equals the view width, centred vertically, and draws the result onto the canvas. All
 * three bitmaps are allocated fresh on each draw.
 */
package club.daltelio.ui.sns.avatar.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import club.daltelio.R

class CropImageMaskView : View {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun getBitmap(): Bitmap {
        // Bitmap.createBitmap rejects a zero width or height, so this only works once the view has
        // been laid out.
        val mask = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)

        val paint = Paint()
        val maskBitmap = getMaskBitmap()
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)

        // DST_OUT keeps the destination only where the source is transparent, so the opaque white
        // circle erases the tint and leaves a clear hole.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        val circleBitmap = getCircleBitmap()
        // The offset centres the square circle bitmap vertically: a 1080×1920 view gives a top of
        // (1920 - 1080) / 2 = 420.
        canvas.drawBitmap(circleBitmap, 0f, (height - width).toFloat() / 2, paint)
        paint.xfermode = null
        return mask
    }

    private fun getCircleBitmap(): Bitmap {
        val circle = Bitmap.createBitmap(this.width, this.width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(circle)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        canvas.drawCircle(width.toFloat() / 2f, width.toFloat() / 2, width.toFloat() / 2, paint)
        return circle
    }

    private fun getMaskBitmap(): Bitmap {
        val mask = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = resources.getColor(R.color.color_80ffffff)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRect(rect, paint)
        return mask
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        val paint = Paint()
        canvas?.drawBitmap(getBitmap(), 0f, 0f, paint)
    }
}
