/*
 * Supplies the liked-notes feed to the shared list fragment through a lazily created
 * SnsLikedDataService, plus an empty-state view reused across calls. Its button offers login only
 * to logged-out users. Id lookups are cached per fragment and the cache is dropped in
 * onDestroyView.
 */
package club.daltelio.ui.sns.index.fragments

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.ui.sns.common.fragments.BaseSnsListFragment
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService
import club.daltelio.ui.sns.index.dataservice.SnsLikedDataService

class LikedSnsFragment : BaseSnsListFragment() {
    private var emptyView: View? = null
    private var dataService: BaseSnsDataService? = null

    override fun getDataService(): BaseSnsDataService {
        // Built once on first request, then the same instance is returned for the fragment's
        // lifetime.
        if (dataService == null) {
            dataService = SnsLikedDataService(this)
        }
        return dataService!!
    }

    override fun getContentView(): View {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(context).inflate(R.layout.sns_liked_empty_tip, findCachedView(R.id.refresh_recycler_view) as RecyclerView?, false)
        }
        val loginButton: TextView? = emptyView?.findViewById(R.id.sns_btn)
        // Visibility is recomputed on each call, so the button disappears once the user has logged
        // in.
        loginButton?.visibility = if (LoginHelper.isLoggedIn()) View.GONE else View.VISIBLE
        loginButton?.setOnClickListener {
            // Login opens through the router for a result with request code 100, passed with the
            // hosting activity.
            RouterManager.openUrlForResult(activity, RouterUrlProvider.loginUrl(), 100)
        }
        return emptyView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Cache misses are not stored, so an id that is absent now is searched again on the next call.
     */
    override fun findCachedView(id: Int): View? {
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
