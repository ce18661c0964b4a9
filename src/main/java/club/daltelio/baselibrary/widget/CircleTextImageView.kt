/*
 * Draws a filled circle behind a text view and shows the text with its first letter in upper case.
 * The circle colour comes from XML attributes or, when random_bg_color is set, from a fixed colour
 * list indexed by the text's hash. Each setText goes through setPaint, which picks the colour and
 * invalidates, and then through capitalize. onMeasure makes the view square, and draw paints the
 * circle before the text on top of it.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import club.daltelio.baselibrary.R

/**
 * 在圆形背景上显示文字，文字首字母转为大写。
 */
class CircleTextImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Assigned in init and set on the canvas in draw, so the circle edge is drawn with
     * anti-aliasing and bitmap filtering.
     */
    private val drawFilter: PaintFlagsDrawFilter
    private var circleColor = Color.RED
    private var circlePaint = Paint()
    private var overlayPaint: Paint? = null
    private var randomBgColor = false

    /**
     * 读取Attribute
     *
     * @param context 上下文
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs == null) return
        val param: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.CircleTextImageView
        ) ?: return
        // Only attributes actually set in XML are visited, so unset ones keep the field defaults:
        // a red circle and no random colour.
        val count = param.indexCount
        for (i in 0 until count) {
            val index = param.getIndex(i)
            if (index == R.styleable.CircleTextImageView_circle_color) {
                circleColor = param.getInteger(index, Color.RED)
                circlePaint.color = circleColor
            } else if (index == R.styleable.CircleTextImageView_circle_text_color) {
                setTextColor(param.getInteger(index, Color.WHITE))
            } else if (index == R.styleable.CircleTextImageView_random_bg_color) {
                randomBgColor = param.getBoolean(index, false)
            }
        }
        param.recycle()
    }

    /**
     * 如果Paint不存在，则创建Paint
     */
    private fun ensurePaint() {
        if (overlayPaint == null) {
            overlayPaint = Paint()
        }
    }

    /**
     * 为Paint上色等工作，并使其失效（调用onDraw）。
     */
    private fun setPaint(text: CharSequence?) {
        ensurePaint()
        // 如果text 没有
        if (TextUtils.isEmpty(text)) {
            // With empty text the circle keeps its current colour and no invalidate is requested.
            return
        }

        // 如果可以随机颜色，就去拿一个颜色
        if (randomBgColor && text != null) {
            // The hash may be negative; with five colours, a hash of -7 gives -7 % 5 = -2 here,
            // which colorAt turns into index 3.
            circleColor = Color.parseColor(
                CircleTextImageUtil.colorAt(
                    text.hashCode() % CircleTextImageUtil.getColorList().size
                )
            )
        }
        // 居中
        gravity = Gravity.CENTER
        // 字体加粗
        typeface = Typeface.DEFAULT_BOLD
        overlayPaint?.color = circleColor   // paint设置颜色
        overlayPaint?.alpha = 50    // 设置透明度
        circlePaint?.setColor(circleColor)   // 设置圆的颜色
        overlayPaint?.isAntiAlias = true    // 抗锯齿
        invalidate()

    }

    /**
     * The radius is half the larger side; after onMeasure makes the view square (say 80x80), that
     * is a circle of radius 40 centred at (40, 40) that exactly fits the view.
     */
    override fun draw(canvas: Canvas) {
        canvas.drawFilter = drawFilter
        canvas.drawCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            (Math.max(width, height) / 2).toFloat(),
            circlePaint
        )
        super.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both sides take the larger measured size, e.g. 80x50 becomes 80x80, so the circle drawn
        // in draw is not clipped.
        val max = Math.max(measuredWidth, measuredHeight)
        setMeasuredDimension(max, max)
    }

    /**
     * Does not call the superclass, so the view background is left as it is; instead the circle
     * switches to an outline stroked in the given colour.
     */
    override fun setBackgroundColor(color: Int) {
        overlayPaint?.style = Paint.Style.STROKE
        circlePaint?.style = Paint.Style.STROKE
        overlayPaint?.color = color
        overlayPaint?.alpha = 50
        circlePaint?.setColor(color)
        invalidate()
    }

    /**
     * The colour is picked from the raw text before capitalize, so "ab" and "Ab" can get different
     * random colours.
     */
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        setPaint(text)
        super.setText(CircleTextImageUtil.capitalize(text), type)
    }

    private object CircleTextImageUtil {
        private val colorList = arrayListOf(
            "#40BBD7",
            "#F72435",
            "#FF8000",
            "#7030BF",
            "#F95387"
        )

        fun getColorList(): ArrayList<String> {
            return colorList
        }

        fun capitalize(s: CharSequence?): String {
            if (s == null || s.isEmpty()) {
                return ""
            }
            val first = s[0]
            // Only a leading letter is changed: "bob" becomes "Bob", while "1bob" is returned as
            // it is.
            return if (Character.isLetter(first)) {
                Character.toUpperCase(first).toString() + s.subSequence(1, s.length).toString()
            } else {
                s.toString()
            }
        }

        fun colorAt(position: Int): String {
            // 负数的 hashCode 也要落在列表范围内
            return colorList[(position % colorList.size + colorList.size) % colorList.size]
        }

    }


    companion object {}

    /**
     * Runs after the property initializers above, so circlePaint already exists when
     * readAttributes sets its colour.
     */
    init {
        drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        readAttributes(context, attrs)
    }
}
