/*
 * Pairs the recent-user login view and presenter types through the base MVP interfaces, each typed
 * by the other.
 */
package club.daltelio.ui.login.recentuser

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface RecentUserLoginContract {

    interface View : IBaseMVPView<Presenter>
    interface Presenter : IPresenter<View>
}
