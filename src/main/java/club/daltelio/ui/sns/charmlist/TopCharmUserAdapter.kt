/*
 * Recycler adapter in which every row is a TopCharmUserViewHolder. Each row shows a user's rank,
 * name, avatar and charm score, plus a follow button driven by FollowableView.
 */
package club.daltelio.ui.sns.charmlist

import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo
import kotlinx.android.synthetic.main.item_charm_list.*

class TopCharmUserAdapter : BaseRecyclerAdapter<UserWeeklyCharmInfo>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserWeeklyCharmInfo> =
            TopCharmUserViewHolder(parent)

    class TopCharmUserViewHolder(viewGroup: ViewGroup) : BaseViewHolder<UserWeeklyCharmInfo>(viewGroup, R.layout.item_charm_list), FollowableView {
        init {
            // Set once per holder; data is read at click time, so a recycled holder acts on
            // whichever item it currently shows.
            tv_follow.setOnClickListener {
                checkLoginAndFollow(data!!.apiSnsUser)
            }
        }

        override val followView: TextView
            get() = tv_follow

        override fun bindData(data: UserWeeklyCharmInfo) {
            super.bindData(data)
            val user = data.apiSnsUser
            refreshFollowVisibility(user)
            tv_charm_value.text = itemView.context.getString(R.string.charisma_score, data.score)
            tv_name.text = user.userName
            // The ranking is shown here as a plain number, unlike the image badges in
            // TopCharmingUserLayout.
            tv_rank.text = data.ranking.toString()
            iv_me.setAvatar(user.avatar, user.userName)
        }
    }
}
