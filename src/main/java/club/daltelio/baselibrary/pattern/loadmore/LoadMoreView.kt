/*
 * Default view behaviour for a paged list shown in a RecyclerView inside a SmartRefreshLayout;
 * implementers supply only the widgets, adapter and loading view. Presenter results arrive through
 * setData, addData and the finish methods, and pulling up for more calls the presenter's loadMore.
 */
package club.daltelio.baselibrary.pattern.loadmore

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

public interface LoadMoreView<T> : LoadMoreContract.View<T> {

    fun getRecyclerView(): RecyclerView
    fun getRefreshLayout(): SmartRefreshLayout

    fun getAdapter(): BaseRecyclerAdapter<T>

    fun initRefresh() {
        getRefreshLayout().setOnLoadMoreListener { _: RefreshLayout ->
            presenter.loadMore()
        }
    }

    override fun showLoadingState() {
        showLoadingView()
    }

    override fun setData(data: List<T>) {
        // The adapter is attached only when the first data arrives, so the list first appears
        // already filled; later first pages replace the adapter's contents.
        if (getRecyclerView().adapter == null) {
            getAdapter().setData(data)
            getRecyclerView().adapter = getAdapter()
        } else {
            getAdapter().replaceData(data, true)
        }
    }

    override fun addData(data: List<T>) {
        getAdapter().addAll(data)
    }

    override fun finishRefresh() {
        getRefreshLayout().finishRefresh()
        // Clears a no-more-data flag that showEmptyState may have set, so loading more works
        // again.
        getRefreshLayout().setNoMoreData(false)
    }

    override fun finishLoadMore() {
        getRefreshLayout().finishLoadMore(true)
    }

    override fun finishLoadMoreWithError() {
        getRefreshLayout().finishLoadMore(false)
    }

    override fun showErrorState() {
        getRefreshLayout().setNoMoreData(false)
    }

    override fun showEmptyState() {
        getRefreshLayout().setNoMoreData(true)
    }

    fun getLoadingView(): View

    fun showLoadingView() {
        getLoadingView().visibility = View.VISIBLE
    }

    fun hideLoadingView() {
        getLoadingView().visibility = View.GONE
    }

    fun refreshData(){
        presenter.getData()
    }

}
