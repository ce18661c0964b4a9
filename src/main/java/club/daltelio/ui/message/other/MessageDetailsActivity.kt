/*
 * Shows a paged list of messages for one message box, named by the routed boxKey and titled by the
 * routed title. Every load goes through onAfterCreate, which asks the presenter for the current
 * pageIndex. Pull-to-refresh resets pageIndex to 0 and load-more raises it by one. showMessages
 * replaces the list on page 0 and appends on later pages, and a page shorter than ten items stops
 * further loading. Tapping an item that is explicitly not expired and has a URL reports a
 * statistics event, tells Adjust about the URL and opens it.
 */
package club.daltelio.ui.message.other

import android.app.Activity
import android.net.Uri
import android.text.TextUtils

import club.daltelio.R
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel
import club.daltelio.ui.message.other.adapter.MessageDetailAdapter
import club.daltelio.ui.message.other.presenter.MessageDetailPresenter
import club.daltelio.utils.UriUtils
import club.daltelio.widget.CustomTitleLinearLayout

import com.adjust.sdk.Adjust
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.Hashtable

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_message_details.*

@Router("/message_list")
@PageId(21)
class MessageDetailsActivity : BaseMVPActivity<MessageDetailContract.Presenter>(), MessageDetailContract.View, MessageDetailInterface {
    // Set from the routing extras under the same key names.
    @RouterParam @JvmField var boxKey: String? = null
    @RouterParam @JvmField var title: String? = null
    private lateinit var mMessageDetailAdapter: MessageDetailAdapter
    // Zero-based page number shared by the load call, the refresh and load-more listeners, and
    // showMessages. It is changed before a request is issued, so showMessages sees the page that
    // was asked for.
    private var pageIndex = 0

    override fun onAfterCreate() {
        super.onAfterCreate()
        // Also used as the reload entry point by both refresh listeners, so it reads pageIndex at
        // the moment of each call.
        presenter.loadDetails(boxKey, pageIndex)
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun showLoadingState() {
        super.showLoadingState()
    }

    override fun onPostInit() {
        super.onPostInit()
        // The title falls back in order: title, then boxKey, then an empty string. For example, a
        // null title with boxKey "x" shows "x".
        message_detail_ctl_title.setTitleCenter(
            if (!TextUtils.isEmpty(title)) title else if (TextUtils.isEmpty(
                    boxKey
                )
            ) "" else boxKey
        )
        message_detail_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                // Leaving with the back button returns RESULT_OK to the caller.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        mMessageDetailAdapter = MessageDetailAdapter()
        mMessageDetailAdapter.setItemClickListener(this)
        message_details_recycler_view.setAdapter(mMessageDetailAdapter)
        message_details_refreshLayout.setOnRefreshListener(OnRefreshListener { refreshLayout: RefreshLayout? ->
            message_details_refreshLayout.setNoMoreData(false)
            pageIndex = 0
            onAfterCreate()
        })
        message_details_refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { refreshLayout: RefreshLayout? ->
            pageIndex++
            onAfterCreate()
        })
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Ends both the refresh and load-more animations, whichever one was running.
        if (message_detail_progressBar.visibility == android.view.View.VISIBLE) {
            message_detail_progressBar.visibility = android.view.View.GONE
        }
        message_details_refreshLayout.finishRefresh()
        message_details_refreshLayout.finishLoadMore()
    }

    override fun showMessages(messages: List<ChannelMessageDetailModel?>?) {
        // Only the first page clears the adapter and sets the empty-state view, so an empty later
        // page leaves the existing list and the empty view as they are.
        if (pageIndex == 0) {
            mMessageDetailAdapter.clear()
            if (messages == null || messages.isEmpty()) {
                message_details_ly_no_message.visibility = android.view.View.VISIBLE
            } else {
                message_details_ly_no_message.visibility = android.view.View.GONE
            }
        }
        if (messages != null && !messages.isEmpty()) {
            // Fewer than ten items counts as the last page. For example, a page of 3 stops further
            // loading, while a page of exactly 10 keeps load-more enabled even if the next page
            // comes back empty.
            if (messages!!.size < 10) {//最后一页
                message_details_refreshLayout.setNoMoreData(true)
            }
            mMessageDetailAdapter.addAll(messages)
        }
    }

    override fun createPresenter(): MessageDetailContract.Presenter {
        return MessageDetailPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_message_details
    }

    override fun onItemClick(model: ChannelMessageDetailModel?, view: android.view.View?, position: Int) {
        val jumpUrl = model?.url
        val hasExpired = model?.hasExpired
        // Comparing with false means a null model or a null hasExpired blocks navigation, as does
        // an empty URL.
        if (hasExpired == false && !TextUtils.isEmpty(jumpUrl)) {
            val map = Hashtable<String, Any>()
            map["jump"] = jumpUrl!!

            StatAddEventUtil.reportEvent(
                message_details_recycler_view,
                1,
                this,
                map
            )

            // Passes the URL to Adjust before opening it.
            Adjust.appWillOpenUrl(Uri.parse(jumpUrl), this)
            UriUtils.openUrl(this, jumpUrl)
        }
    }

    override fun sendPageStatistics() {
        super.sendPageStatistics()
        message_details_refreshLayout.setTag(R.id.module_id, 1)
    }

    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        // After the base handling, the message is also shown as a toast.
        ToastUtils.showText(message)
    }

    companion object
}
