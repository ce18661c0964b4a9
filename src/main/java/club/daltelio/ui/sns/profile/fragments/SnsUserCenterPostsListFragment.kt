/*
 * Supplies the user center's posts tab: it hands the base list fragment an empty-list prompt and a
 * posts presenter. It also keeps a cache of child views keyed by view id, which is emptied once
 * the view is destroyed.
 */
package club.daltelio.ui.sns.profile.fragments

import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract
import club.daltelio.ui.sns.profile.presenter.SnsUserCenterPostsListPresenter

/**
 * 会员中心-推文列表
 */
@PageId(27)
class SnsUserCenterPostsListFragment : BaseSnsUserCenterListFragment() {

    //----------抽象-----------

    override fun getEmptyPrompt(): String {
        return resources.getString(R.string.no_posts_yet)
    }

    override fun createListPresenter(): BaseSnsUserCenterListFragmentContract.Presenter =
        SnsUserCenterPostsListPresenter(this)

    //-----------抽象 end----------

    //-----------缓存-----------
    private val cachedViews = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        cachedViews.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <E : View> getCachedView(viewId: Int): View? =
        cachedViews.getOrPut(viewId) {
            // When there is no root view or no view with this id, the whole function returns null
            // and nothing is stored, so the next call looks the view up again.
            view?.findViewById<E>(viewId) ?: return null
        }

    //-----------缓存 end-----------

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so clearing them keeps a recreated
        // view from being handed the old instances.
        clearViewCache()
    }

}
