/*
 * MVP contract for paged lists: the presenter fetches the first page or the next one, and the view
 * replaces or appends items and receives refresh, load-more, empty and error signals.
 */
package club.daltelio.baselibrary.pattern.loadmore

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

public interface LoadMoreContract {
    public interface View<T> : IBaseMVPView<Presenter<T>> {

        public fun addData(data: List<T>)

        public fun setData(data: List<T>)

        public fun finishRefresh()

        public fun finishLoadMore()

        public fun finishLoadMoreWithError()

        public fun showEmptyState()

        public fun showErrorState()
    }

    public interface Presenter<T> : IPresenter<View<T>> {

        public fun getData()

        public fun loadMore()
    }
}
