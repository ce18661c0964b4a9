/*
 * Shows a RecyclerView of ChannelModel entries that CFLooksMessagePresenter loads. The adapter is
 * built in onPostInit, and the presenter's callbacks (showChannels, showEmptyState,
 * hideLoadingState) write into it and into the layout's views. Tapping an item opens its url for a
 * result with request code 100. Any activity result then reloads the channels.
 */
package club.daltelio.ui.message.cflooks

import android.app.Activity
import android.content.Intent
import android.view.View

import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.message.cflooks.adapter.CFLooksMessageAdapter
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageContract
import club.daltelio.ui.message.cflooks.presenter.CFLooksMessagePresenter
import club.daltelio.ui.message.index.decoration.SpaceItemDecoration
import club.daltelio.ui.message.index.model.ChannelModel
import club.daltelio.widget.CustomTitleLinearLayout

import kotlinx.android.synthetic.main.activity_cflooks_message.*

@PageId(48)
@Router("/cflooks_message")
class CFLooksMessageActivity : BaseMVPActivity<CFLooksMessageContract.Presenter>(), CFLooksMessageContract.View {

    // Because the adapter is lateinit, showChannels or showEmptyState throws if either is called
    // before onPostInit has assigned it.
    private lateinit var mCfLooksMessageAdapter: CFLooksMessageAdapter

    override fun onAfterCreate() {
        super.onAfterCreate()
        presenter.loadChannels()
    }

    override fun showEmptyState() {
        // The layout's cflooks_message_group view becomes the adapter's empty view.
        mCfLooksMessageAdapter.setEmptyView(cflooks_message_group)
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun onPostInit() {
        super.onPostInit()

        mCfLooksMessageAdapter = CFLooksMessageAdapter()
        // Adds 10 dp of spacing between items, converted to pixels for this screen.
        cflooks_message_recycler_view.addItemDecoration(SpaceItemDecoration(DensityUtils.dipToPx(this, 10f)))
        cflooks_message_recycler_view.adapter = mCfLooksMessageAdapter
        cflooks_message_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                // Going back always returns RESULT_OK to the caller.
                this@CFLooksMessageActivity.setResult(Activity.RESULT_OK)
                this@CFLooksMessageActivity.finish()
            }
        })
        mCfLooksMessageAdapter.setItemClickListener(BaseRecyclerItemViewClickListener<ChannelModel> {
            item, v, pos ->
            run {
                val url = item?.url
                // An item with a null or empty url does nothing when tapped.
                if (StringUtils.isNotEmpty(url)) {
                    RouterManager.openUrlForResult(this, url, 100)
                }
            }
        })
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Hides the progress bar if it is still showing.
        if (cflooks_message_progressBar.visibility == View.VISIBLE) {
            cflooks_message_progressBar.visibility = View.GONE
        }
    }

    override fun sendPageStatistics() {
        super.sendPageStatistics()
    }

    override fun createPresenter(): CFLooksMessageContract.Presenter = CFLooksMessagePresenter(this)

    override fun showChannels(channelDetailList: List<ChannelModel?>) {
        // Clearing before adding replaces the list, so a reload does not append duplicates.
        mCfLooksMessageAdapter.clear()
        mCfLooksMessageAdapter.addAll(channelDetailList)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cflooks_message
    }

    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        // The message is also shown as a toast.
        ToastUtils.showText(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every returning result, whatever its requestCode or resultCode, reloads the channels
        // through onAfterCreate.
        onAfterCreate()
    }
}
