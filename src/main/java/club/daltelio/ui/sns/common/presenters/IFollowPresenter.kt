/*
 * Contract for changing a user's follow status, reporting the flag or the error to an optional
 * listener.
 */
package club.daltelio.ui.sns.common.presenters

import club.daltelio.ui.sns.profile.model.SnsUser

interface IFollowPresenter {
    fun follow(snsUser: SnsUser, isFollowing: Boolean, listener: IOnFollowStatusChangedListener?)

    interface IOnFollowStatusChangedListener {
        fun followChanged(isFollowing: Boolean)
        fun followFailed(e: Throwable)
    }

}
