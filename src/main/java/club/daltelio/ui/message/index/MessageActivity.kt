/*
 * Shows the message channels for a logged-in user and opens a channel when it is tapped. On
 * create, a logged-in user's channels are requested from the presenter, which calls back
 * showChannels to replace the adapter contents. A logged-out user, or any presenter error, gets a
 * toast and the login page instead. showChannels and the click handler depend on mMessageAdapter,
 * which is only assigned in onPostInit. Every channel is opened for result with
 * REQUEST_CODE_CHANNEL, so a RESULT_OK return reloads the list.
 */
package club.daltelio.ui.message.index

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.message.index.adapter.MessageAdapter
import club.daltelio.ui.message.index.decoration.SpaceItemDecoration
import club.daltelio.ui.message.index.model.ChannelModel
import club.daltelio.ui.message.index.presenter.MessagePresenter
import club.daltelio.widget.CustomTitleLinearLayout

import java.util.Hashtable

class MessageActivity : BaseMVPActivity<MessageContract.Presenter>(), MessageContract.View {

    /**
     * Assigned in onPostInit and used by showChannels, so it must be initialized before any
     * channel list arrives.
     */
    private lateinit var mMessageAdapter: MessageAdapter

    companion object {
        private const val REQUEST_CODE_CHANNEL = 1000

        /**
         * Reports the tap on the recycler view with the channel title under the key jump, then
         * opens the channel url for result. When url is empty it opens a message list URL built
         * with the title as both arguments. Either way the return comes back to onActivityResult
         * under REQUEST_CODE_CHANNEL.
         */
        private fun onChannelItemClick(activity: MessageActivity, item: ChannelModel?, view: View?, position: Int) {
            val data = Hashtable<String, Any>()
            data["jump"] = item!!.title!!
            StatAddEventUtil.reportEvent(activity.findViewById<RecyclerView>(R.id.message_recycler_view), 1, activity, data)
            val sf = item.url
            if (StringUtils.isNotEmpty(sf)) {
                RouterManager.openUrlForResult(activity, sf, REQUEST_CODE_CHANNEL)
            } else {
                RouterManager.openUrlForResult(activity, RouterUrlProvider.messageListUrl(item.title, item.title), REQUEST_CODE_CHANNEL)
            }
        }
    }

    override fun createPresenter(): MessageContract.Presenter {
        return MessagePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_message
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        // 当未登录的时候返回登录页
        if (LoginHelper.isLoggedIn()) {
            loadMessageChannels()
        } else {
            showToastAndLogin(resources.getString(R.string.error_not_login))
        }
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun onPostInit() {
        super.onPostInit()
        findViewById<CustomTitleLinearLayout>(R.id.message_ctl_title).setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                finish()
            }
        })
        mMessageAdapter = MessageAdapter(this@MessageActivity)
        findViewById<RecyclerView>(R.id.message_recycler_view).adapter = mMessageAdapter
        findViewById<RecyclerView>(R.id.message_recycler_view)
                .addItemDecoration(
                        SpaceItemDecoration(DensityUtils.dipToPx(this@MessageActivity, 10f))
                )

        // The adapter supplies item, view and position, which are forwarded together with this
        // activity to the static handler.
        mMessageAdapter.setItemClickListener { item, view, position ->
            MessageActivity.onChannelItemClick(this, item, view, position)
        }
    }

    override fun evaluateScript(message: String) {
        ToastUtils.showText(message)
    }

    /**
     * Errors from the presenter are shown as a toast and also send the user to the login page.
     */
    override fun showError(message: String?) {
        showToastAndLogin(message!!)
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Hide the progress bar if it is still visible.
        if (findViewById<ProgressBar>(R.id.message_progressBar).visibility == View.VISIBLE) {
            findViewById<ProgressBar>(R.id.message_progressBar).visibility = View.GONE
        }
    }

    override fun showChannels(channels: List<ChannelModel>?) {
        // Clearing first makes each load replace the list instead of appending to the previous
        // channels.
        mMessageAdapter.clear()
        mMessageAdapter.addAll(channels)
    }

    override fun sendPageStatistics() {
        super.sendPageStatistics()
        // Tags the recycler view under R.id.module_id after the base class has sent its page
        // statistics.
        findViewById<RecyclerView>(R.id.message_recycler_view).setTag(R.id.module_id, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK leaves the current list as it is.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // For request 1900 the list reloads only if the user is now logged in; otherwise
                // the activity closes.
                1900 -> {
                    if (LoginHelper.isLoggedIn()) {
                        loadMessageChannels()
                    } else {
                        finish()
                    }
                }
                MessageActivity.REQUEST_CODE_CHANNEL -> {
                    loadMessageChannels()
                }
            }

        }
    }

    /**
     * 加载消息渠道列表
     */
    private fun loadMessageChannels() {
        presenter.loadChannels()
    }

    /**
     * Shared by the not-logged-in path and presenter errors; it opens the login page without
     * finishing this activity.
     */
    private fun showToastAndLogin(message: String) {
        ToastUtils.showText(message)
        RouterManager.openUrl(this, RouterUrlProvider.loginUrl())
    }
}
