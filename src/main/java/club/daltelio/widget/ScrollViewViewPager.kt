package club.daltelio.widget

import android.content.Context
import android.util.AttributeSet

import com.booking.rtlviewpager.RtlViewPager

/**
 * 高度取所有子页面中最大的测量高度
 */
class ScrollViewViewPager : RtlViewPager {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * onMeasure 方法会在视图测量大小的时候被调用
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 将所有的子视图，的高度进行测量，获取最大的高度作为 ScrollViewViewPager的高度
        var newHeightMeasureSpec = heightMeasureSpec
        // Only currently attached pages count toward the height.
        val count = childCount
        var maxChildHeight = 0
        // Measuring each page with an UNSPECIFIED height gives its natural height. The tallest
        // becomes the pager's exact height. For example, pages of 300 and 450 px give 450.
        for (x in 0 until count) {
            val child = getChildAt(x)
            //给各个页面设置大小，第二个参数是模式
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val childHeight = child.measuredHeight
            if (childHeight > maxChildHeight) {
                maxChildHeight = childHeight
            }
        }
        //重设置大小，是一个精确值
        newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
