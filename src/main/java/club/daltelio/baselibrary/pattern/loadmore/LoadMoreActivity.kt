/*
 * Activity base that reuses the LoadMoreView defaults in an MVP activity. It installs the
 * load-more listener in onPostInit and asks the presenter for the first page in onAfterCreate.
 */
package club.daltelio.baselibrary.pattern.loadmore

import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter

public abstract class LoadMoreActivity<T> : BaseMVPActivity<LoadMoreContract.Presenter<T>>(),
    LoadMoreView<T> {

    private var adapter: BaseRecyclerAdapter<T>? = null

    /**
     * Creates the adapter on first call and caches it, so the list and the view methods share one
     * instance.
     */
    override fun getAdapter(): BaseRecyclerAdapter<T> {
        if (adapter == null) {
            adapter = createAdapter()
        }
        return adapter as BaseRecyclerAdapter<T>
    }

    override fun onPostInit() {
        initRefresh()
    }

    override fun onAfterCreate() {
        refreshData()
    }

    override fun showLoadingState() {
        showLoadingView()
    }

    override fun hideLoadingState() {
        hideLoadingView()
    }

    abstract fun createAdapter(): BaseRecyclerAdapter<T>
}
