/*
 * Pairs view and presenter interfaces for a channel list; unlike the other message contracts here,
 * it has no paging or load-more methods.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.message.index.model.ChannelModel

class CFLooksMessageContract {
    interface View : IBaseMVPView<Presenter> {
        fun showChannels(data: List<ChannelModel?>)
        fun showEmptyState()
    }

    interface Presenter : IPresenter<View> {
        fun loadChannels()
    }
}
