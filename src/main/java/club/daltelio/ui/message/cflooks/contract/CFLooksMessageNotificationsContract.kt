/*
 * Pairs view and presenter interfaces for a paged notifications list; the view takes nullable
 * rows, an empty state, the page size and current page, and a switch to enable loading more.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel

class CFLooksMessageNotificationsContract {
    interface View : IBaseMVPView<Presenter> {
        fun showNotifications(data: List<SnsMessageNotificationsModel?>)
        fun showEmptyState()
        fun getPageSize(): Int
        fun getCurrentPage(): Int
        fun enableLoadMore()
    }

    interface Presenter : IPresenter<View> {
        fun loadNotifications()
    }
}
