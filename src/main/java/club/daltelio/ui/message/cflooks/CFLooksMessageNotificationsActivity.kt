/*
 * Shows a paged list of message notifications and opens the link of a tapped one. onPostInit sets
 * up the title bar, the adapter and the refresh layout; each load then runs through onAfterCreate
 * into the presenter. The page and page size are exposed through the view contract's getters.
 * Results come back through showNotifications, and hideLoadingState ends the spinner and any
 * refresh animation. The shared page counter is reset to 1 by pull-to-refresh and raised by
 * load-more, and showNotifications reads it to choose between replacing the list and appending to
 * it.
 */
package club.daltelio.ui.message.cflooks

import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.message.cflooks.adapter.CFLooksMessageNotificationAdapter
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageNotificationsContract
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel
import club.daltelio.ui.message.cflooks.presenter.CFLooksMessageNotificationsPresenter
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cflooks_message_notifications.*

@Router("/cflooks_message_notification")
@PageId(54)
class CFLooksMessageNotificationsActivity : BaseMVPActivity<CFLooksMessageNotificationsContract.Presenter>(), CFLooksMessageNotificationsContract.View {

    // Fixed batch size, handed out by getPageSize.
    private val pageSize = 20
    // One-based page number; only the refresh and load-more listeners change it.
    private var page = 1
    // Stays null until onPostInit, and every use goes through ?., so results that arrive earlier
    // are dropped.
    private var adapter: CFLooksMessageNotificationAdapter? = null

    override fun createPresenter(): CFLooksMessageNotificationsContract.Presenter {
        return CFLooksMessageNotificationsPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cflooks_message_notifications
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        // Refresh and load-more both call this method again, so it is the single entry point for
        // every page load.
        presenter.loadNotifications()
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun showNotifications(commentList: List<SnsMessageNotificationsModel?>) {
        // On page 1 the old rows are replaced; on page 2 the new batch is appended after the first
        // 20.
        if (1 == page) {
            adapter?.clear()
        }
        adapter?.addAll(commentList)
    }

    override fun showLoadingState() {
        super.showLoadingState()
    }

    override fun onPostInit() {
        super.onPostInit()
        cflooks_message_notification_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                // Closing from the back button reports RESULT_OK to the caller.
                setResult(RESULT_OK)
                finish()
            }
        })
        adapter = CFLooksMessageNotificationAdapter()
        cflooks_message_notification_recycler_view.adapter = adapter
        cflooks_message_notification_refreshLayout.let { refreshLayout ->
            // Pull-to-refresh starts again from the first page
            refreshLayout.setOnRefreshListener { _ ->
                refreshLayout.setEnableLoadMore(false)
                page = 1
                // Load-more stays disabled until enableLoadMore turns it back on, so page cannot be
                // bumped while page 1 is still loading.
                onAfterCreate()
            }
            // Load-more raises the page before loading, so a list at page 1 asks for page 2.
            refreshLayout.setOnLoadMoreListener { _ ->
                page++
                onAfterCreate()
            }
        }
        // Only notifications that have not expired open their link
        adapter?.setItemClickListener(BaseRecyclerItemViewClickListener { model, view, position ->
            if (model?.hasExpired == false && StringUtils.isNotEmpty(model!!.url)) {
                RouterManager.openUrl(this, model!!.url)
            }
        })
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Stops the spinner and both refresh animations, so none of them keep running.
        if (cflooks_message_notification_progressBar.visibility == View.VISIBLE) {
            cflooks_message_notification_progressBar.visibility = View.GONE
        }
        cflooks_message_notification_refreshLayout.finishRefresh()
        cflooks_message_notification_refreshLayout.finishLoadMore()
    }

    override fun getPageSize(): Int {
        return pageSize
    }

    override fun getCurrentPage(): Int {
        return page
    }

    override fun enableLoadMore() {
        cflooks_message_notification_refreshLayout.setEnableLoadMore(true)
    }

    override fun showEmptyState() {
        // The empty layout view is handed to the adapter rather than being shown here.
        adapter?.setEmptyView(cflooks_message_notification_empty)
    }

    // The message is passed to super first and is then shown to the user as a toast.
    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        ToastUtils.showText(message)
    }
}
