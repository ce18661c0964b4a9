/*
 * Presenter that tracks the current page for a paged list and turns request results into view
 * updates. getData restarts at page 1 and loadMore advances it. Subclasses implement requestData,
 * read getPage(), and deliver results through a LoadMoreObserver. The first request is handled
 * apart: it uses the full loading view and sends no refresh-layout signals.
 */
package club.daltelio.baselibrary.pattern.loadmore

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.PagingObserver
import club.daltelio.baselibrary.utils.ToastUtils

import io.reactivex.Observable

public abstract class LoadMorePresenter<T>(view: LoadMoreContract.View<T>) :
    BasePresenter<LoadMoreContract.View<T>>(view), LoadMoreContract.Presenter<T> {

    private var page = 1
    /**
     * True until the first observer's onFinish runs; while true, results update the list but skip
     * empty, error and finish signals.
     */
    private var refreshing = true

    override fun getData() {
        if (refreshing) {
            view.showLoadingState()
        }
        page = 1
        requestData()
    }

    override fun loadMore() {
        // The page is advanced before the request so getPage() already returns the new number;
        // handleError rolls it back if the request fails.
        page++
        requestData()
    }


    abstract fun requestData()

    protected fun getPage(): Int {
        return page
    }

    /**
     * Replaces the body of each response with the mapped list, reusing the same response object.
     */
    @Suppress("UNCHECKED_CAST")
    fun <O> Observable<BaseResponse<O>>.mapResponse(function: (O) -> List<T>?): Observable<BaseResponse<List<T>>> {
        return this.map {
            (it as BaseResponse<Any?>).body = function(it.body as O)
            it as BaseResponse<List<T>>
        }
    }

    fun handleError(desc: String) {
        ToastUtils.showText(desc)
        // Example: if page 3 fails, page drops to 2 so the next loadMore asks for 3 again, and the
        // footer shows a failure; a failed page 1 stays at 1 and shows the error state.
        val failedPage = page
        if (page > 1) {
            page--
        }
        if (!refreshing) {
            if (failedPage == 1) {
                view.showErrorState()
            } else {
                view.finishLoadMoreWithError()
            }
        }
    }

    private fun handleData(data: List<T>?) {
        showData(data)
        if (!refreshing) {
            if (page == 1) {
                // A null or empty first page marks the list as having no more data; otherwise the
                // refresh ends and load-more is re-enabled.
                if (data.isNullOrEmpty()) {
                    view.showEmptyState()
                } else {
                    view.finishRefresh()
                }
            } else {
                view.finishLoadMore()
            }
        }
    }

    fun showData(data: List<T>?) {
        // Null data leaves the list untouched; page 1 replaces the items and later pages append
        // them.
        data?.let {
            if (getPage() == 1) {
                view.setData(it)
            } else {
                view.addData(it)
            }
        }
    }


    inner class LoadMoreObserver : PagingObserver<List<T>>() {

        public override fun onSuccess(data: List<T>?) {
            handleData(data)
        }

        override fun onFinish() {
            super.onFinish()
            if (refreshing) {
                refreshing = false

                view.hideLoadingState()
            }
        }

        public override fun onErrorMessage(desc: String) {
            handleError(desc)
        }
    }

}
