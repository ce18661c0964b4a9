/*
 * Pairs view and presenter interfaces for a paged likes list; it matches the comments contract
 * member for member except for the row type and method names.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel

class CFLooksMessageLikesContract {
    interface View : IBaseMVPView<Presenter> {
        fun showLikes(data: List<SnsMessageLikesModel?>)
        fun showEmptyState()
        fun getPageSize(): Int
        fun getCurrentPage(): Int
        fun enableLoadMore()
    }

    interface Presenter : IPresenter<View>{
        fun loadLikes()
    }
}
