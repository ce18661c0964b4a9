/*
 * Declares the MVP pair for the SNS list screen. The view shows the charm window, removes a note
 * from the tabs, toggles the Following red dot and takes a login status listener. The presenter,
 * described below, drives those calls.
 */
package club.daltelio.ui.sns.index.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.index.model.CharmWindowResponse
import club.daltelio.ui.sns.index.model.SnsNote

interface SnsListContract {
    interface View : IBaseMVPView<Presenter> {
        fun showCharmWindow(charmWindowResponse: CharmWindowResponse)

        fun setLoginStatusListener(listener: ILoginListener.ILoginStatusChangeListener)

        fun removeNoteFromTabs(note: SnsNote)

        fun updateFollowingRedDot(hasNew: Boolean)
    }

    /**
     * The presenter clears the Following red dot, loads the charm popup and polls the red dot.
     */
    interface Presenter : IPresenter<View> {
        fun clearFollowingRedDot()
        fun loadCharmPopup()
        fun startRedDotPolling(intervalMillis: Int?)
    }

}
