/*
 * Supplies the following feed to the shared list fragment, which pulls data from a lazily created
 * SnsFollowingDataService and asks this class for an empty-state view. That view's button either
 * reloads the list or starts login and reloads on success. View lookups by id go through a
 * per-fragment cache that onDestroyView clears.
 */
package club.daltelio.ui.sns.index.fragments

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.ui.sns.common.fragments.BaseSnsListFragment
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService
import club.daltelio.ui.sns.index.dataservice.SnsFollowingDataService
import club.daltelio.utils.LoginUtils

class FollowingSnsFragment : BaseSnsListFragment() {
    private var emptyView: View? = null
    private var dataService: BaseSnsDataService? = null

    /**
     * The service is created on the first call and kept, so repeated calls share one service bound
     * to this fragment.
     */
    override fun getDataService(): BaseSnsDataService {
        if (dataService == null) {
            dataService = SnsFollowingDataService(this)
        }
        return dataService!!
    }

    override fun getContentView(): View {
        if (emptyView == null) {
            // The recycler is passed only to supply layout params; attachToRoot is false, so the
            // view is returned unattached.
            emptyView = LayoutInflater.from(context).inflate(R.layout.sns_following_empty_tip, findCachedView(R.id.refresh_recycler_view) as RecyclerView?, false)
        }
        // Text and listener are reset on every call because login state may have changed since the
        // view was first inflated.
        val loginButton = emptyView?.findViewById<TextView>(R.id.sns_btn)
        loginButton?.text = if (LoginHelper.isLoggedIn()) activity?.getString(R.string.go_to_explore) else activity?.getString(R.string.login_title)
        loginButton?.setOnClickListener {
            if(LoginHelper.isLoggedIn()) {
                scrollToTopAndReload()
            } else {
                LoginUtils.login(context, RouterUrlProvider.loginUrl()){ isLogin ->
                    if(isLogin == true) {
                        scrollToTopAndReload()
                    }
                }
            }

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
     * On a miss the fragment's current view is searched; a null result is returned but not stored,
     * so later calls search again.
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
