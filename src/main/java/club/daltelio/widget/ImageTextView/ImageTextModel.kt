/*
 * Carries an image, its placeholder string, the text, an insert offset and a click span.
 */
package club.daltelio.widget.ImageTextView

import android.graphics.drawable.Drawable
import android.text.style.ClickableSpan

data class ImageTextModel(
        val drawable: Drawable,
        val drawableString: String,
        val content: String,
        val start: Int,
        val clickSpan: ClickableSpan

)
