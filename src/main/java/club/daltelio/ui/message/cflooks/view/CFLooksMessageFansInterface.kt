/*
 * Callbacks for a fans list: row clicks through the base listener, user taps, and follow-button
 * taps that carry the user, a flag for whether to change the follow state, and an optional change
 * listener.
 */
package club.daltelio.ui.message.cflooks.view

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.profile.model.SnsUser

interface CFLooksMessageFansInterface : BaseRecyclerItemViewClickListener<SnsUser> {
    fun onFollowStatusClicked(userPreview: SnsUser,
                              needChangeFollowStatus: Boolean,
                              listener: IFollowPresenter.IOnFollowStatusChangedListener?)

    fun onUserClicked(user: SnsUser)
}
