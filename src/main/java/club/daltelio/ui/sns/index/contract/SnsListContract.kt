package club.daltelio.ui.sns.index.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.index.model.CharmWindowResponse
import club.daltelio.ui.sns.index.model.SnsNote

/**
 * MVP contract that pairs the note list screen with its presenter.
 */
interface SnsListContract {
    interface View : IBaseMVPView<Presenter> {
        fun showCharmWindow(charmWindowResponse: CharmWindowResponse)

        fun setLoginStatusListener(listener: ILoginListener.ILoginStatusChangeListener)

        fun showSnsNote(note: SnsNote)

        fun setRefreshing(refreshing: Boolean)
    }

    /**
     * The presenter has three ways of fetching notes: refresh, loadMore and loadPage.
     */
    interface Presenter : IPresenter<View> {
        fun refresh()
        fun loadMore()
        fun loadPage(page: Int?)
    }

}
