/*
 * Shows a paged list of new followers and lets the user follow or unfollow them. onAfterCreate
 * asks the presenter to load fans on creation, refresh and load-more, with getCurrentPage and
 * getPageSize giving the paging state. showNewFans clears the adapter on page 1 and appends
 * otherwise. hideLoadingState ends both spinners, and load-more is off after a refresh until
 * enableLoadMore is called. Taps on a user open that user's page, and follow-button taps are
 * handed to the presenter together with the caller's listener.
 */
package club.daltelio.ui.message.cflooks

import android.app.Activity
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.message.cflooks.adapter.CFLooksMessageNewFansAdapter
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageNewFansContract
import club.daltelio.ui.message.cflooks.presenter.CFLooksMessageNewFansPresenter
import club.daltelio.ui.message.cflooks.view.CFLooksMessageFansInterface
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cflooks_message_new_fans.*

@Router("/cflooks_message_fans")
@PageId(51)
class CFLooksMessageNewFansActivity : BaseMVPActivity<CFLooksMessageNewFansContract.Presenter>(), CFLooksMessageNewFansContract.View, CFLooksMessageFansInterface {

    override fun getLayoutResId(): Int = R.layout.activity_cflooks_message_new_fans
    override fun onAfterCreate() {
        super.onAfterCreate()
        // The refresh and load-more listeners call onAfterCreate again after changing fansPage, so
        // this one call loads whichever page is current.
        presenter.loadNewFans()
    }

    override fun createPresenter(): CFLooksMessageNewFansContract.Presenter {
        return CFLooksMessageNewFansPresenter(this)
    }

    // Constant page size reported through getPageSize.
    private val fansPageSize = 20
    private var fansAdapter: CFLooksMessageNewFansAdapter? = null
    // One-based page index: pull-to-refresh resets it to 1, load-more increments it, and
    // showNewFans compares it with 1.
    private var fansPage = 1

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun showLoadingState() {
        super.showLoadingState()
    }

    override fun onPostInit() {
        super.onPostInit()
        cflooks_message_new_fans_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Created in onPostInit, so fansAdapter is null before then and the safe calls on it do
        // nothing.
        fansAdapter = CFLooksMessageNewFansAdapter()
        fansAdapter?.setItemClickListener(this)
        cflooks_message_new_fans_recycler_view.adapter = fansAdapter
        // Pull to refresh: start again from the first page
        cflooks_message_new_fans_refreshLayout.setOnRefreshListener { _ ->
            cflooks_message_new_fans_refreshLayout.setEnableLoadMore(false)
            // With the page back at 1, showNewFans replaces the list; load-more, switched off
            // above, returns only through enableLoadMore.
            fansPage = 1
            onAfterCreate()
        }
        // Load the next page
        cflooks_message_new_fans_refreshLayout.setOnLoadMoreListener { _ ->
            fansPage++
            onAfterCreate()
        }
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Hides the progress bar if it is still visible.
        if (cflooks_message_new_fans_progressBar.visibility == View.VISIBLE) {
            cflooks_message_new_fans_progressBar.visibility = View.GONE
        }
        // Both spinners are finished so that one method ends a refresh and a load-more alike.
        cflooks_message_new_fans_refreshLayout.finishRefresh()
        cflooks_message_new_fans_refreshLayout.finishLoadMore()
    }

    override fun showNewFans(fansList: List<SnsUser>) {
        // Example: on the first load or after a refresh, fansPage is 1 and the list is rebuilt;
        // after two load-mores it is 3, and the new users are appended.
        if (fansPage == 1) {
            fansAdapter?.clear()
        }
        fansAdapter?.addAll(fansList)
    }

     override fun showEmptyState() {
         fansAdapter?.setEmptyView(cflooks_message_new_fans_empty)
     }

     override fun getPageSize(): Int {
         return fansPageSize
     }

     override fun getCurrentPage(): Int {
         return fansPage
     }

     override fun enableLoadMore() {
         cflooks_message_new_fans_refreshLayout.setEnableLoadMore(true)
     }

    // Row taps do nothing on this screen; navigation happens only through onUserClicked.
    override fun onItemClick(t: SnsUser?, view: View?, position: Int) {
    }

    override fun onUserClicked(snsUser: SnsUser) {
        RouterManager.openUrl(this, RouterUrlProvider.snsUserCenterUrl(snsUser.uid))
    }

    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        ToastUtils.showText(message)
    }

    override fun onFollowStatusClicked(snsUser: SnsUser, cancel: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener?) {
        // The activity, the user, the cancel flag and the caller's listener are passed to the
        // presenter, which carries out the follow or unfollow request.
        presenter.followUser(this, snsUser, cancel, listener!!)
    }
}
