/*
 * Shows a paged list of like messages. onAfterCreate asks the presenter to load likes on creation,
 * on pull-to-refresh and on load-more, while getCurrentPage and getPageSize report the paging
 * state. showLikes replaces the adapter rows when the page is 1 and appends them otherwise.
 * hideLoadingState stops both the refresh and load-more spinners. After a refresh, load-more stays
 * disabled until enableLoadMore is called. Tapping a row or a note opens the note detail page, and
 * tapping a user opens that user's page.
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
import club.daltelio.ui.message.cflooks.adapter.CFLooksMessageLikesAdapter
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageLikesContract
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel
import club.daltelio.ui.message.cflooks.presenter.CFLooksMessageLikesPresenter
import club.daltelio.ui.message.cflooks.view.CFLooksMessageLikesInterface
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cflooks_message_likes.*

@Router("/cflooks_message_likes")
@PageId(50)
class CFLooksMessageLikesActivity : BaseMVPActivity<CFLooksMessageLikesContract.Presenter>(), CFLooksMessageLikesContract.View, CFLooksMessageLikesInterface {

    override fun getLayoutResId(): Int = R.layout.activity_cflooks_message_likes
    override fun onAfterCreate() {
        super.onAfterCreate()
        // This is also the reload path: both refresh-layout listeners call onAfterCreate after
        // changing likesPage, so the presenter loads the page that is current when it is called.
        presenter.loadLikes()
    }
    override fun createPresenter(): CFLooksMessageLikesContract.Presenter {
        return CFLooksMessageLikesPresenter(this)
    }
    // Constant page size returned by getPageSize.
    private val likesPageSize = 20
    private var likesAdapter: CFLooksMessageLikesAdapter? = null
    // Starts at 1, is reset to 1 by pull-to-refresh and grows by one on each load-more; showLikes
    // checks it.
    private var likesPage = 1

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun showLoadingState() {
        super.showLoadingState()
    }

    override fun onPostInit() {
        super.onPostInit()
        cflooks_message_likes_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // The adapter exists only after onPostInit; before that the safe calls on likesAdapter are
        // no-ops.
        likesAdapter = CFLooksMessageLikesAdapter()
        likesAdapter?.setItemClickListener(this)
        cflooks_message_likes_recycler_view.adapter = likesAdapter
        // Pull to refresh: start again from the first page
        cflooks_message_likes_refreshLayout.setOnRefreshListener { _ ->
            cflooks_message_likes_refreshLayout.setEnableLoadMore(false)
            // Page 1 tells showLikes to clear the list first; load-more, disabled just above, is
            // turned back on only by enableLoadMore.
            likesPage = 1
            onAfterCreate()
        }
        // Load the next page
        cflooks_message_likes_refreshLayout.setOnLoadMoreListener { _ ->
            likesPage++
            onAfterCreate()
        }
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Hides the progress bar if it is still visible.
        if (cflooks_message_likes_progressBar.visibility == View.VISIBLE) {
            cflooks_message_likes_progressBar.visibility = View.GONE
        }
        // Finishing both spinners here covers both the refresh and the load-more gesture with one
        // callback.
        cflooks_message_likes_refreshLayout.finishRefresh()
        cflooks_message_likes_refreshLayout.finishLoadMore()
    }

    override fun showLikes(commentList: List<SnsMessageLikesModel?>) {
        // Example: once a load-more has raised likesPage to 3, the incoming rows are appended;
        // after a refresh sets it back to 1, the old rows are cleared before the new ones are
        // added.
        if (likesPage == 1) {
            likesAdapter?.clear()
        }
        likesAdapter?.addAll(commentList)
    }

     override fun showEmptyState() {
         likesAdapter?.setEmptyView(cflooks_message_likes_empty)
     }

     override fun getPageSize(): Int {
         return likesPageSize
     }

     override fun getCurrentPage(): Int {
         return likesPage
     }

     override fun enableLoadMore() {
         cflooks_message_likes_refreshLayout.setEnableLoadMore(true)
     }

    override fun onUserClicked(snsUser: SnsUser) {
        RouterManager.openUrl(this, RouterUrlProvider.snsUserCenterUrl(snsUser.uid))
    }

    override fun onItemClick(t: SnsMessageLikesModel?, view: View?, position: Int) {
        // Unlike the comments screen, a row tap opens the note detail page, using note id 0 when
        // the model or its note is null.
        RouterManager.openUrl(this, RouterUrlProvider.snsDetailUrl(t?.note?.noteId ?: 0L))
    }

    override fun onNoteClicked(snsNote: SnsNote) {
        RouterManager.openUrl(this@CFLooksMessageLikesActivity, RouterUrlProvider.snsDetailUrl(snsNote.noteId))
    }

    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        // After the base handling, the message is also shown as a toast.
        ToastUtils.showText(message)
    }

}
