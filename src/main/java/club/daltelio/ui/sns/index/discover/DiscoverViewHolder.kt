/*
 * Binds one discover note card: avatar, like and comment counts, cover image with a height ratio,
 * and a play badge for video notes. A gesture detector on the card separates a single tap from a
 * double tap. A single tap becomes a delayed item click. A double tap plays a heart animation and
 * likes the note if it isn't liked yet. Likes from the button and from a double tap both go
 * through onLiked, which flips the local state, redraws the count and sends the like request.
 */
package club.daltelio.ui.sns.index.discover

import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.VectorCompatTextView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.common.presenters.LikePresenter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.BaseSnsViewHolder
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.utils.ImageUtils
import club.daltelio.widget.IconFontTextView

class DiscoverViewHolder(parent : ViewGroup) : BaseViewHolder<SnsNote>(parent, R.layout.item_sns_discover) {
    companion object {
        /**
         * The avatar's tag holds the user id set in bindData, and a tag that isn't a Long does
         * nothing.
         */
        private val onAvatarClick: (View) -> Unit = {
            (it.tag as? Long)?.also { uid ->
                SnsUserCenterActivity.start(it.context, uid)
            }
        }
        /**
         * These are extension lambdas on the holder, so shared companion values can act on each
         * instance's own data.
         */
        private val onLikeClick: DiscoverViewHolder.(View) -> Unit = {
            onLiked(it)
        }
        private val onCommentClick: DiscoverViewHolder.(View) -> Unit = onCommentClick@{
            // A note without a creator uid opens nothing. The data is expected to be bound before
            // any click.
            RouterManager.openUrl(it.context, RouterUrlProvider.snsReviewUrl(data!!.noteId, data!!.creator?.uid ?: return@onCommentClick))
        }

        /**
         * Forwards each touch to the detector and returns its result as the touch listener's
         * result.
         */
        private val onTouchGesture: GestureDetector.(View, MotionEvent) -> Boolean = { _: View, motion: MotionEvent ->
            onTouchEvent(motion)
        }
    }


    /**
     * Heart overlay, inflated on the first double tap and reused after that.
     */
    private var likedView: View? = null


    init {
        val context = itemView.context

        itemView.findViewById<RoundAvatarView>(R.id.layout_portrait).setOnClickListener(onAvatarClick)
        itemView.findViewById<IconFontTextView>(R.id.tv_like).setOnClickListener { this.onLikeClick(it) }
        itemView.findViewById<VectorCompatTextView>(R.id.tv_comment).setOnClickListener { this.onCommentClick(it) }

        val gestureDetector = GestureDetector(context,object : GestureDetector.SimpleOnGestureListener() {
                private var ignoreNextTap = false
                override fun onSingleTapUp(motion: MotionEvent?): Boolean {
                    // The click waits for the double-tap timeout so a second tap can cancel it. If
                    // onDoubleTapEvent set ignoreNextTap within that window, the flag is cleared
                    // instead of clicking.
                    itemView.postDelayed({
                        if (!ignoreNextTap) {
                            itemView.performClick()
                        } else {
                            ignoreNextTap = false
                        }
                    }, ViewConfiguration.getDoubleTapTimeout().toLong())
                    return true
                }


                override fun onDoubleTapEvent(motion: MotionEvent?): Boolean {
                    // Acting only on the second tap's down event makes each double tap animate and
                    // like once, not again on its move and up events.
                    if (motion != null && motion.action == (MotionEvent.ACTION_DOWN)) {
                        ignoreNextTap = true
                        inflateLikedView()
                        // A double tap never unlikes, so an already liked note just replays the
                        // heart.
                        if (!data!!.isNoteLiked()) {
                            onLiked(itemView.findViewById<IconFontTextView>(R.id.tv_like))
                        }
                    }
                    return true
                }
        })

        // Item clicks on the card are issued by the delayed performClick in the gesture listener.
        itemView.setOnTouchListener { view, motionEvent ->
            gestureDetector.onTouchGesture(view, motionEvent)
        }
    }


    private fun inflateLikedView() {
        itemView.apply {
            if (likedView == null) {
                // The overlay is inflated against itemView for its layout params but attached by
                // hand. If itemView is not a ViewGroup, nothing is added.
                likedView = LayoutInflater.from(context).inflate(R.layout.sns_liked, this as? ViewGroup, false)
                (this as? ViewGroup)?.addView(likedView)
            }

            playLikeAnimation(context)
        }
    }

    private fun playLikeAnimation(context: Context) {
        // The overlay is hidden until the animation starts and set to gone when it ends, so it
        // stays out of view between double taps.
        likedView!!.visibility = View.INVISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.like_animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                likedView!!.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                likedView!!.visibility = View.GONE
            }
        })
        likedView!!.startAnimation(animation)
    }

    private fun onLiked(it: View) {
        // The target state is read before toggling so the button animates toward the new state.
        // For example, an unliked note animates to selected.
        val isLike = !data!!.isNoteLiked()
        data!!.toggleLike()
        BaseSnsViewHolder.showLikeAnimation(it as TextView, isLike) { tv, isSelected ->
            tv.isSelected = isSelected
        }

        // The count comes from the locally toggled data and is redrawn before the like request is
        // issued.
        setLikeCount(itemView.findViewById(R.id.tv_like_count), data!!.likeCount)
        LikePresenter().like(data!!)
    }

    private fun setLikeCount(tv_like_count: TextView, likeCount: Int) {
        // Negative counts display as 0, so -1 shows "0", and any other count shows as it is.
        tv_like_count.text = (if (likeCount < 0) "0" else likeCount).toString()
    }

    override fun bindData(data: SnsNote, position: Int) {
        itemView.findViewById<RoundAvatarView>(R.id.layout_portrait).apply {
            tag = data.uid
            setAvatar(data.avatar, data.userName)
        }
        setLikeCount(itemView.findViewById(R.id.tv_like_count), data.likeCount)
        itemView.findViewById<VectorCompatTextView>(R.id.tv_comment).text = data.reviewCount.toString()
        itemView.findViewById<IconFontTextView>(R.id.tv_like).isSelected = data.isNoteLiked()
        ImageUtils.loadImageSimple(itemView.findViewById(R.id.imageView), data.getCoverImageUrl(), R.drawable.lazy_load)
        // A ratio of "0.75" is width to height, giving a 3:4 taller cell for stretched notes,
        // while other notes stay square.
        val ratio = if (data.needStretch) {
            "0.75"
        }
        else {
            "1.0"
        }
        itemView.findViewById<FrescoImageView>(R.id.imageView).apply {
            // Layout params are reassigned only when the ratio differs, which avoids a relayout on
            // every bind of a recycled holder.
            if (ratio != (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio) {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = ratio
                }
            }
        }
        // A noteType of 2 marks a video, matching the fragment's similar-videos routing.
        itemView.findViewById<ImageView>(R.id.iv_play).visibility = if (data.noteType == 2) View.VISIBLE else View.GONE
    }

}
