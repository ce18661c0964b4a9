/*
 * Shows a user avatar either as a circular network image loaded through FrescoUtils or, when there
 * is no URL, as a CircleTextImageView holding the start of the name. Both children come from the
 * view_avatar layout inflated in the constructor. findCachedView keeps the looked-up children in
 * viewCache, so repeated setAvatar calls skip findViewById.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import club.daltelio.baselibrary.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.fresco.FrescoUtils
import club.daltelio.fresco.view.FrescoImageView

class RoundAvatarView : FrameLayout {

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Pixel size read from the font_size attribute; 0, the default when the attribute is absent,
     * leaves the text view at its own text size.
     */
    private var fontSize = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_avatar, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAvatarView)
        fontSize = typedArray.getDimension(R.styleable.RoundAvatarView_font_size, 0f)
        typedArray.recycle()
    }

    fun setAvatar(url: String?, name: String?) {
        // Each branch hides the other child, so only one of image and text is visible after the
        // call.
        if (StringUtils.isNotEmpty(url)) {
            (findCachedView(R.id.avatar_image) as FrescoImageView).visibility = View.VISIBLE
            (findCachedView(R.id.avatar_text) as CircleTextImageView).visibility = View.GONE
            val builder = FrescoUtils.getInstance().newBuilder()
            builder.setView(findCachedView(R.id.avatar_image) as FrescoImageView)
            builder.setUri(url)
            builder.setSize(null)
            builder.setCircle(true)
            builder.setUseNewLoader(false)
            builder.setPlaceholder(R.drawable.ic_default_avatar)
            builder.display()
        } else {
            (findCachedView(R.id.avatar_image) as FrescoImageView).visibility = View.GONE
            (findCachedView(R.id.avatar_text) as CircleTextImageView).visibility = View.VISIBLE
            // A null or empty name leaves whatever text the view already had; a longer name is cut
            // to two characters, e.g. "alice" shows "al", which CircleTextImageView then shows as
            // "Al".
            if (!TextUtils.isEmpty(name)) {
                //显示2个字
                val displayName = if (name!!.length > 2) name.substring(0, 2) else name
                (findCachedView(R.id.avatar_text) as CircleTextImageView).setText(displayName)

            }
            if (fontSize > 0f)
                (findCachedView(R.id.avatar_text) as CircleTextImageView)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        }
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // A missing child is not stored, so a later call tries findViewById again.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
