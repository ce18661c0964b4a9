/*
 * Extends the AppCompat text view so its compound drawables can come from the compat drawable
 * attributes and be tinted in one call. The constructor, with overloads generated for Java,
 * defaults to the platform text view style.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.content.res.ColorStateList
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/**
 * A TextView whose compound drawables may be vector drawables on every API level
 * (app:drawableStartCompat and the other *Compat attributes).
 */
open class VectorCompatTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Tints the compound drawables with the given color.
     */
    fun setDrawableCompatColor(color: Int) {
        // ColorStateList.valueOf gives one colour for every state, so pressed and disabled
        // drawables get the same tint.
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color))
    }
}
