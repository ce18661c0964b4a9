/*
 * Pairs view and presenter interfaces for a paged comments list: the presenter's only call is
 * loadComments, and the view takes nullable rows, an empty state and paging values.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel

class CFLooksMessageCommentsContract {
    interface View : IBaseMVPView<Presenter> {
        fun showComments(data: List<SnsMessageCommentModel?>)
        fun showEmptyState()
        fun getPageSize(): Int
        fun getCurrentPage(): Int
        fun enableLoadMore()
    }

    interface Presenter : IPresenter<View> {
        fun loadComments()
    }
}
