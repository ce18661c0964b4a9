/*
 * Defines the MVP pair for the message detail screen. The presenter loads one page of messages for
 * a box key and page number. The view receives that page, which may be null or may hold null
 * entries.
 */
package club.daltelio.ui.message.other

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel

interface MessageDetailContract {
    interface View : IBaseMVPView<Presenter> {
        fun showMessages(messages: List<ChannelMessageDetailModel?>?)
    }

    interface Presenter : IPresenter<View> {
        fun loadDetails(key: String?, page: Int)
    }
}
