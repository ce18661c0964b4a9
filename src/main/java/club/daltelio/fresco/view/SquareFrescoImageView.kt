/*
 * An image view kept square: passing the width spec as the height spec makes a view measured 300px
 * wide also 300px tall.
 */
package club.daltelio.fresco.view

import android.content.Context
import android.util.AttributeSet

/**
 * 根据宽度，设置正方形布局
 */
class SquareFrescoImageView : FrescoImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 用宽度值来设置布局的高度
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
