/*
 * Custom layout for a single top-ranked user that inflates layout_top_user into itself. On each
 * bind it becomes visible and wires the follow and avatar clicks to that user. It then fills in
 * the avatar, follow state, charm score and rank badge.
 */
package club.daltelio.ui.sns.charmlist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import club.daltelio.R
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.profile.model.bindUser
import kotlinx.android.synthetic.main.layout_top_user.view.*

class TopCharmingUserLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet), FollowableView {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_top_user, this)
    }

    fun bind(user: UserWeeklyCharmInfo) {
        visibility = View.VISIBLE
        // Listeners are replaced on every bind and capture that bind's user.
        tv_follow.setOnClickListener {
            checkLoginAndFollow(user.apiSnsUser)
        }

        avatar.setOnClickListener {
            SnsUserCenterActivity.start(context, user.apiSnsUser.uid)
        }
        avatar.bindUser(user)
        refreshFollowVisibility(user.apiSnsUser)
        tv_charm_value.text = context.getString(R.string.charisma_score, user.score)
        iv_rank.setImageResource(when (user.ranking) {
            1 -> R.drawable.ic_charm_rank_1
            2 -> R.drawable.ic_charm_rank_2
            3 -> R.drawable.ic_charm_rank_3
            else -> 0
        })
    }

    override val followView: TextView
        get() = tv_follow
}
