/*
 * Fills the base list tab for liked notes: it gives the no-likes text as the empty prompt and a
 * SnsUserCenterLikesListPresenter bound to this fragment as its presenter.
 */
package club.daltelio.ui.sns.profile.fragments

import club.daltelio.R
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract
import club.daltelio.ui.sns.profile.presenter.SnsUserCenterLikesListPresenter

/**
 * 收藏列表
 */
@PageId(27)
class SnsUserCenterLikesListFragment : BaseSnsUserCenterListFragment() {

    override fun getEmptyPrompt(): String {
        return resources.getString(R.string.no_likeds_yet)
    }
    override fun createListPresenter(): BaseSnsUserCenterListFragmentContract.Presenter {
        return SnsUserCenterLikesListPresenter(this)
    }
}
