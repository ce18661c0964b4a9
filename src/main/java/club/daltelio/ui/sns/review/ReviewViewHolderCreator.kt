/*
 * Builds and binds rows only for top-level reviews; rows marked as sub-reviews are left for
 * another creator. Each row shows the creator's name and avatar, the text and the time. Tapping
 * the avatar starts SnsUserCenterActivity for that creator's uid.
 */
package club.daltelio.ui.sns.review

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.review.model.TopicReview

class ReviewViewHolderCreator : ViewHolderCreator<TopicReview> {

    override fun isForViewType(item: Any, viewType: Int): Boolean {
        return item is TopicReview && !item.isSubReview
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<TopicReview> {
        return ReviewViewHolder(parent)
    }

    class ReviewViewHolder(parent: ViewGroup) :
        BaseViewHolder<TopicReview>(parent, R.layout.item_review) {

        init {
            itemView.findViewById<VerifyAvatarView>(R.id.avatar).setOnClickListener {
                // Reads the holder's current data at tap time, so a recycled row opens the user it
                // now shows; a missing creator or a uid of 0 or less does nothing.
                data?.creator?.uid?.takeIf {
                    it > 0
                }?.let { uid ->
                    SnsUserCenterActivity.start(it.context, uid)
                }
            }
        }

        override fun bindData(data: TopicReview) {
            itemView.findViewById<View>(R.id.divider).visibility =
                if (adapterPosition == 0) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_content).text = data.content
            itemView.findViewById<TextView>(R.id.tv_time).text = data.time
            // With no creator, the name and avatar are not rebound and keep whatever a recycled
            // holder showed last.
            data.creator?.let { creator ->
                itemView.findViewById<TextView>(R.id.tv_name).text = creator.userName
                itemView.findViewById<VerifyAvatarView>(R.id.avatar).bind(
                    creator.avatar,
                    creator.userName,
                    creator.influencerTag > 0,
                    VerifyAvatarView.fromValue(creator.charismaTop)
                )
            }
        }
    }
}
