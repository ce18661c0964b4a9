/*
 * Pairs view and presenter interfaces for a paged list of new fans; unlike the other list
 * contracts, its rows are non-null SnsUser values and the presenter can also follow a user.
 */
package club.daltelio.ui.message.cflooks.contract

import android.app.Activity
import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.profile.model.SnsUser

class CFLooksMessageNewFansContract {
    interface View : IBaseMVPView<Presenter> {
        fun showNewFans(data: List<SnsUser>)
        fun showEmptyState()
        fun getPageSize(): Int
        fun getCurrentPage(): Int
        fun enableLoadMore()
    }

    interface Presenter : IPresenter<View> {
        fun loadNewFans()
        /**
         * The outcome comes back through the listener, not as a return value.
         */
        fun followUser(activity: Activity, user: SnsUser, followStatus: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener)
    }
}
