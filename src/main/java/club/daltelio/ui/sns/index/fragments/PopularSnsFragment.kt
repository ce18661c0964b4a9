/*
 * Supplies the popular feed and places banners above its notes. When the view is ready, banner
 * loading is started before the base setup runs. Banners that arrive later are inserted at the top
 * of an existing list, or fill an empty one. The empty view and id lookups follow the same lazy,
 * cached pattern as the sibling feeds, with the cache cleared in onDestroyView.
 */
package club.daltelio.ui.sns.index.fragments

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.ui.sns.common.fragments.BaseSnsListFragment
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService
import club.daltelio.ui.sns.index.dataservice.SnsPopularDataService
import club.daltelio.ui.sns.index.model.ApiBanner

class PopularSnsFragment : BaseSnsListFragment() {
    private var emptyView: View? = null
    private var dataService: BaseSnsDataService? = null

    /**
     * A null or empty banner list adds nothing beyond the base handling.
     */
    override fun showBanners(banners: List<ApiBanner>?) {
        super.showBanners(banners)
        banners?.let {
            if (it.size > 0) {
                // With notes already shown, banners go in at index 0 and the list scrolls to the
                // top so they are visible; with no data they are simply added.
                if (getAdapter().data.size > 0) {
                    getAdapter().insertItem(it,0)
                    (findCachedView(R.id.refresh_recycler_view) as RecyclerView?)?.scrollToPosition(0)
                } else {
                    getAdapter().addAll(it)
                }
            }
        }
    }

    override fun getDataService(): BaseSnsDataService {
        if (dataService == null) {
            dataService = SnsPopularDataService(this)
        }
        return dataService!!
    }

    override fun getContentView(): View {
        if (emptyView == null) {
            // The liked feed's empty-tip layout is reused here, with no button setup.
            emptyView = LayoutInflater.from(context).inflate(R.layout.sns_liked_empty_tip, findCachedView(R.id.refresh_recycler_view) as RecyclerView?, false)
        }
        return emptyView!!
    }

    override fun onViewReady() {
        // Banner loading is requested before the base ready handling, so it is already under way
        // when the list load starts.
        getDataService().loadBanners()
        super.onViewReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        // A null lookup is not cached, so a later call retries once the view exists.
        if (viewCache.get(id) == null) {
            val cachedView = view?.findViewById<View>(id)
            if (cachedView != null) {
                viewCache.put(id, cachedView)
                return cachedView
            } else {
                return null
            }
        }
        return viewCache.get(id);
    }

}
