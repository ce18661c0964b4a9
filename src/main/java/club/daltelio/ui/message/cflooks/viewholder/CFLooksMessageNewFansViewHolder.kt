package club.daltelio.ui.message.cflooks.viewholder

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.DateUtil
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.view.CFLooksMessageFansInterface
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.profile.model.SnsUser

class CFLooksMessageNewFansViewHolder(parent: ViewGroup) : BaseViewHolder<SnsUser>(parent, R.layout.cflooks_message_new_fans_item) {

    /**
     * isFollow is true from the Follow button and false from the Unfollow button. The item
     * listener must implement CFLooksMessageFansInterface, or the cast throws.
     */
    private fun toggleFollowStatus(isFollow: Boolean) {
        itemView.run {
            (mRecyclerItemViewClickListener as CFLooksMessageFansInterface).onFollowStatusClicked(
                data!!, isFollow,
                object : IFollowPresenter.IOnFollowStatusChangedListener {
                    // Only the state the request reports matters, so exactly one of the two
                    // buttons ends up visible.
                    override fun followChanged(isFollowed: Boolean) {
                        if (isFollowed) {
                            findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility =
                                View.VISIBLE
                        }
                    }

                    override fun followFailed(error: Throwable) {
                        // The buttons keep their current state when the request fails
                    }
                })
        }
    }

    override fun bindData(data: SnsUser) {
        super.bindData(data)
        itemView.run {
            val uid = data.uid
            val icon = data.avatar
            val name = data.userName
            val follow = data.isFollowing
            val time = data.followTime
            findViewById<RoundAvatarView>(R.id.avatar).setAvatar(icon, name)

            val waitSetStr =
                context.resources.getString(R.string.started_following_you, name)
            // The returned range picks out where the name sits in the formatted text. A null name
            // is passed as an empty string.
            val tag =
                getTagLocation(name.orEmpty(), waitSetStr)
            val spannableString = SpannableString(waitSetStr)
            // With exclusive bounds, text later inserted at either edge of the name does not take
            // the color.
            spannableString.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.color_333333)),
                tag.start,
                tag.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.cflooks_mesage_new_fans_item_name_and_other).text =
                spannableString
            findViewById<TextView>(R.id.cflooks_mesage_new_fans_item_time).text =
                time?.run { DateUtil.formatRelativeTime(this, FFApplication.instance) }.orEmpty()

            // Nobody can follow themselves or an official account, so both buttons are hidden.
            // Each branch sets both views because a recycled holder keeps the previous item's
            // visibility.
            if (uid == CookieHelper.getUserId() || data.isOfficialAccountUser()) {
                findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility =
                    View.GONE
                findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility =
                    View.GONE
            } else {
                // Only the value 1 counts as following; any other value shows the Follow button.
                if (follow == 1) {
                    findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility =
                        View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility =
                        View.GONE
                }
            }

            // Listeners are set again on every bind so clicks act on the item that is bound now,
            // not on one from an earlier binding.
            findViewById<RoundAvatarView>(R.id.avatar).setOnClickListener {
                (mRecyclerItemViewClickListener as CFLooksMessageFansInterface).onUserClicked(data)
            }

            findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).setOnClickListener {
                toggleFollowStatus(true)
            }

            findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).setOnClickListener {
                toggleFollowStatus(false)
            }
        }
    }
}
