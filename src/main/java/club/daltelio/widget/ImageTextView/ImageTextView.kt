/*
 * Inserts a placeholder string into the content at the given offset, then covers it with an image
 * span and a click span. Link movement is enabled so the click span receives taps.
 */
package club.daltelio.widget.ImageTextView

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView

class ImageTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1)
    :TextView(context, attrs, defStyleAttr){

    private val maps = mutableMapOf<Int, Drawable>()
    fun setImageText(imageTextModel: ImageTextModel){
        val content = imageTextModel.content
        val drawable = imageTextModel.drawable
        val index = imageTextModel.start
        val clickSpan = imageTextModel.clickSpan

        val drawableString = imageTextModel.drawableString
        // ignore when index error
        if(index > content.length)
            return
        // Example: content "abc", start 1 and placeholder "[i]" give "a[i]bc", so both spans cover
        // offsets 1 to 4.
        var text = content.substring(0, index)+drawableString

        val length = drawableString.length

        if(index<content.length){
            val lastPiece = content.subSequence(index, content.length)
            text +=lastPiece
        }

        // The image span draws the drawable in place of the placeholder characters.
        val span = ImageSpan(drawable)
        val spannableText = SpannableStringBuilder(text)
        spannableText.setSpan(span, index, index+length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableText.setSpan(clickSpan,index, index+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        movementMethod = LinkMovementMethod.getInstance()

        setText(spannableText)

    }

}
