/*
 * Declares the roles for the user center screen. The presenter loads user info and follows or
 * unfollows. The view shows the user and opens the follower, following, liked, note detail,
 * contact and introduce pages. It also hosts the list fragments, which call setRefreshing,
 * finishLoadMore, openNoteDetail, getUserId2 and addLoginStatusChangeListener on it.
 */
package club.daltelio.ui.sns.profile.contract

import android.app.Activity

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

interface SnsUserCenterNewContract {
    interface Presenter : IPresenter<View> {

        fun loadUserInfo();

        fun followUser(
            activity: Activity,
            snsUser: SnsUser,
            follow: Boolean,
            listener: IFollowPresenter.IOnFollowStatusChangedListener
        )
    }

    interface View : IBaseMVPView<Presenter>, ILoginListener {

        fun openFollowerList(user: SnsUser)
        fun openFollowingList(user: SnsUser)
        /**
         * The list fragment's refresh passes false here before it reloads its first page.
         */
        fun setRefreshing(baseRefresh: Boolean)
        fun openNoteDetail(note: SnsNote?)
        /**
         * The list fragments read this in their getUserId2 and fall back to 0 when no view is set.
         */
        fun getUserId2(): Long

        fun openLikedNotes(user: SnsUser)

        fun openContactInfo()
        fun finishLoadMore()

        fun showMessage(message:String)

        fun openEditIntroduce(introduce:String?)

        fun showUser(user: SnsUser)

        fun onFollowClicked(snsUser: SnsUser, follow: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener?)


    }
}
