/*
 * Fragment counterpart of the load-more activity base. It lazily creates one adapter, installs the
 * load-more listener in initView, and requests the first page in onViewReady.
 */
package club.daltelio.baselibrary.pattern.loadmore

import android.view.View

import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter

public abstract class LoadMoreFragment<T> : BaseMVPFragment<LoadMoreContract.Presenter<T>>(), LoadMoreView<T> {

    private var adapter: BaseRecyclerAdapter<T>? = null

    /**
     * A LinkedHashMap, so entries keep insertion order. It is emptied in onDestroyView so cached
     * views do not outlive the fragment's view.
     */
    val viewCache : MutableMap<Int, View> = LinkedHashMap()

    override fun getAdapter(): BaseRecyclerAdapter<T> {
        if (adapter == null) {
            adapter = createAdapter()
        }
        return adapter as BaseRecyclerAdapter<T>
    }

    override fun initView() {
        initRefresh()
    }

    override fun onViewReady() {
        refreshData()
    }

    override fun showLoadingState() {
        showLoadingView()
    }

    override fun hideLoadingState() {
        hideLoadingView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * clear view cache
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    abstract fun createAdapter(): BaseRecyclerAdapter<T>
}
