/*
 * Pairs the charm ranking screen with its presenter: the view asks for the ranking page and its
 * own standing by rank type, and the presenter hands each result back to the view.
 */
package club.daltelio.ui.sns.charmlist

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo

interface CharmingUserListContract {
    interface View : IBaseMVPView<Presenter> {
        fun showCharmPage(data: CharmingPageData)
        fun showSelfCharm(info: UserWeeklyCharmInfo)
    }

    interface Presenter : IPresenter<View> {
        fun loadCharmList(rankType: Int)
        fun loadSelfCharm(rankType: Int)
    }
}
