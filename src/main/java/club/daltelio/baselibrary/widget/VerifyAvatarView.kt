/*
 * Combines a RoundAvatarView with a crown icon and a verified badge from the view_verify_avatar
 * layout. The constructor reads the three sizes from XML, falling back to 36dp, 24dp and 10dp, and
 * applies them to the children's layout params. bind then fills the avatar, shows or hides the
 * badge and sets the crown. fromValue turns an integer level into the Crown that bind expects.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import club.daltelio.baselibrary.R
import club.daltelio.baselibrary.utils.ScreenUtils

class VerifyAvatarView : ConstraintLayout {

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var avatarSize = 0
    private var crownSize = 0
    private var verifySize = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_verify_avatar, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerifyAvatarView)
        avatarSize = typedArray.getDimensionPixelSize(
            R.styleable.VerifyAvatarView_avatar_size,
            ScreenUtils.dp2px(context, 36f)
        )
        crownSize = typedArray.getDimensionPixelSize(
            R.styleable.VerifyAvatarView_crown_size,
            ScreenUtils.dp2px(context, 24f)
        )
        verifySize = typedArray.getDimensionPixelSize(
            R.styleable.VerifyAvatarView_verify_size,
            ScreenUtils.dp2px(context, 10f)
        )
        typedArray.recycle()
        // These calls must come after inflate, because they look up the inflated children by id.
        updateAvatarSize()
        updateCrownSize()
        updateVerifySize()
    }

    private fun updateAvatarSize() {
        val layoutParams = (findCachedView(R.id.round_avatar) as RoundAvatarView).layoutParams
        layoutParams.width = avatarSize
        // Writing the params back through the layoutParams setter makes the view request a new
        // layout; changing the object's fields alone would not.
        layoutParams.height = avatarSize
        (findCachedView(R.id.round_avatar) as RoundAvatarView).layoutParams = layoutParams
    }

    private fun updateCrownSize() {
        // The cast throws ClassCastException unless the crown icon's parent gives it
        // ConstraintLayout params.
        val layoutParams = (findCachedView(R.id.crown_icon) as ImageView).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = crownSize
        layoutParams.height = crownSize
        (findCachedView(R.id.crown_icon) as ImageView).layoutParams = layoutParams
    }

    private fun updateVerifySize() {
        val layoutParams = (findCachedView(R.id.verify) as ImageView).layoutParams
        layoutParams.width = verifySize
        layoutParams.height = verifySize
        (findCachedView(R.id.verify) as ImageView).layoutParams = layoutParams
    }

    /**
     * UNKNOWN hides the icon and keeps its previous drawable; every other value shows it with the
     * matching crown image.
     */
    private fun updateCrown(crown: Crown) {
        (findCachedView(R.id.crown_icon) as ImageView).visibility = if (crown == Crown.UNKNOWN)
            View.GONE else View.VISIBLE

        when (crown) {
            Crown.GOLD -> (findCachedView(R.id.crown_icon) as ImageView)
                .setImageDrawable(resources.getDrawable(R.drawable.ic_crown_gold))
            Crown.SILVER -> (findCachedView(R.id.crown_icon) as ImageView)
                .setImageDrawable(resources.getDrawable(R.drawable.ic_crown_silver))
            Crown.COPPER -> (findCachedView(R.id.crown_icon) as ImageView)
                .setImageDrawable(resources.getDrawable(R.drawable.ic_crown_copper))
            // DO NOTHING:
            Crown.UNKNOWN -> Unit
        }
    }

    fun bind(avatarUrl: String?, name: String?, verified: Boolean, crown: Crown) {
        (findCachedView(R.id.round_avatar) as RoundAvatarView).setAvatar(avatarUrl, name)
        (findCachedView(R.id.verify) as ImageView).visibility = if (verified) View.VISIBLE else View.GONE
        updateCrown(crown)
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object {
        /**
         * Maps 1, 2 and 3 to GOLD, SILVER and COPPER; any other value, such as 0 or 4, gives
         * UNKNOWN, which hides the crown.
         */
        fun fromValue(value: Int): Crown =
            when (value) {
                1 -> Crown.GOLD
                2 -> Crown.SILVER
                3 -> Crown.COPPER
                else -> Crown.UNKNOWN
            }
    }

    enum class Crown {
        GOLD, SILVER, COPPER, UNKNOWN
    }
}
