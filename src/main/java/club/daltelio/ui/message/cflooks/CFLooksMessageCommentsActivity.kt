/*
 * Shows a paged list of comment messages. On creation, pull-to-refresh and load-more,
 * onAfterCreate asks the presenter to load comments, and getCurrentPage and getPageSize expose the
 * paging state to that presenter. Results arrive through showComments, which replaces the adapter
 * rows on page 1 and appends them on later pages. hideLoadingState closes both refresh-layout
 * spinners. After a refresh, load-more stays off until the presenter calls enableLoadMore. Taps on
 * a row, a user or a note open other pages through RouterManager.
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
import club.daltelio.ui.message.cflooks.adapter.CFLooksMessageCommentsAdapter
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageCommentsContract
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel
import club.daltelio.ui.message.cflooks.presenter.CFLooksMessageCommentsPresenter
import club.daltelio.ui.message.cflooks.view.CFLooksMessageCommentsInterface
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cflooks_message_comments.*

@Router("/cflooks_message_comments")
@PageId(49)
class CFLooksMessageCommentsActivity : BaseMVPActivity<CFLooksMessageCommentsContract.Presenter>(), CFLooksMessageCommentsContract.View, CFLooksMessageCommentsInterface {

    override fun getLayoutResId(): Int = R.layout.activity_cflooks_message_comments

    // Fixed page size returned by getPageSize; nothing in this class changes it.
    private val commentsPageSize = 20
    private var commentsAdapter: CFLooksMessageCommentsAdapter? = null
    // One-based page counter that the refresh listener resets to 1 and the load-more listener
    // increments; showComments reads it to choose between replacing and appending rows.
    private var commentsPage = 1

    override fun createPresenter(): CFLooksMessageCommentsContract.Presenter {
        return CFLooksMessageCommentsPresenter(this)
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        // The refresh and load-more listeners call this method again after adjusting commentsPage,
        // so each call requests whatever page is current at that moment, and the base class hook
        // runs each time as well.
        presenter.loadComments()
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun showLoadingState() {
        super.showLoadingState()

    }

    override fun onPostInit() {
        super.onPostInit()
        cflooks_message_comment_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Until this runs, commentsAdapter is null, and the safe calls in showComments and
        // showEmptyState do nothing.
        commentsAdapter = CFLooksMessageCommentsAdapter()

        // The activity is the item listener, so row taps come back to onItemClick.
        this.commentsAdapter?.setItemClickListener(this)

        cflooks_message_comment_recycler_view.setAdapter(commentsAdapter)
        // Pull to refresh: start again from the first page
        cflooks_message_comment_refreshLayout.setOnRefreshListener { _ ->
            cflooks_message_comment_refreshLayout.setEnableLoadMore(false)
            // Resetting to 1 makes showComments clear the old rows instead of appending to them;
            // load-more, switched off just above, returns only through enableLoadMore.
            commentsPage = 1
            onAfterCreate()
        }
        // Load the next page
        cflooks_message_comment_refreshLayout.setOnLoadMoreListener { _ ->
            commentsPage++
            onAfterCreate()
        }
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Hides the progress bar if it is still visible.
        if (cflooks_message_comment_progressBar.visibility == View.VISIBLE) {
            cflooks_message_comment_progressBar.visibility = View.GONE
        }
        // Both spinners are finished whichever gesture started the load, so this one method serves
        // the first load, refresh and load-more.
        cflooks_message_comment_refreshLayout.finishRefresh()
        cflooks_message_comment_refreshLayout.finishLoadMore()
    }

    override fun showComments(commentList: List<SnsMessageCommentModel?>) {
        // Example: after a refresh commentsPage is 1, so the current rows are cleared and the new
        // page replaces them; after one load-more it is 2, and the new rows are appended below the
        // existing ones.
        if (commentsPage == 1) {
            commentsAdapter?.clear()
        }
        commentsAdapter?.addAll(commentList)
    }

    override fun showEmptyState() {
        commentsAdapter?.setEmptyView(cflooks_message_comment_empty)
    }

    override fun getPageSize(): Int {
        return commentsPageSize
    }

    override fun getCurrentPage(): Int {
        return commentsPage
    }

    override fun enableLoadMore() {
        cflooks_message_comment_refreshLayout.setEnableLoadMore(true)
    }

    override fun onUserClicked(snsUser: SnsUser) {
        RouterManager.openUrl(this, RouterUrlProvider.snsUserCenterUrl(snsUser.uid))
    }

    override fun onItemClick(t: SnsMessageCommentModel?, view: View?, position: Int) {
        // If the model or its note is null, 0 is used for both the note id and the note's uid when
        // the review URL is built.
        RouterManager.openUrl(this, RouterUrlProvider.snsReviewUrl(t?.note?.noteId ?: 0L, t?.note?.uid ?: 0L))
    }

    override fun onNoteClicked(snsNote: SnsNote) {
        RouterManager.openUrl(this@CFLooksMessageCommentsActivity, RouterUrlProvider.snsDetailUrl(snsNote.noteId))
    }

    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        // After the base handling, the message is also shown as a toast.
        ToastUtils.showText(message)
    }
}
