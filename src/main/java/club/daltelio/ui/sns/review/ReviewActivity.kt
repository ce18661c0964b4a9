/*
 * Lists the reviews for a note and lets the user post a top-level comment or reply to an existing
 * review through CommentDialogFragment. The presenter is built with the note id. It loads the
 * first page after creation and on pull-to-refresh, and the next page on load-more. Results come
 * back through showReviews, showEmpty and the loading-state callbacks. A newly published review is
 * inserted straight into the adapter's flat list instead of reloading it. A top-level comment goes
 * at the top, and a reply goes right after its parent and that parent's earlier replies.
 */
package club.daltelio.ui.sns.review

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.sns.review.dialog.CommentDialogFragment
import club.daltelio.ui.sns.review.dialog.newInstance
import club.daltelio.ui.sns.review.model.TopicReview
import club.daltelio.utils.UserUtils
import club.daltelio.widget.CustomTitleLinearLayout
import com.blankj.utilcode.util.LogUtils
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_review.*

@PageId(33)
@Router("/sns_review")
class ReviewActivity : BaseMVPActivity<ReviewContract.Presenter>(), ReviewContract.View {

    // Filled by the router binding from the "note_id" argument; it stays 0 when the argument is
    // absent.
    @JvmField @RouterParam
    var noteId: Long = 0

    // Filled from "note_user_id" and passed to every comment dialog this screen creates.
    @JvmField @RouterParam
    var noteUserId: Long = 0

    // Holds the most recently created dialog. Both entry points overwrite it, and the callbacks
    // read this field, so they act on whichever dialog is current.
    private var commentDialog: CommentDialogFragment? = null
    val adapter: ReviewAdapter = ReviewAdapter(this)

    @SuppressLint("CheckResult")
    private fun setupCommentClick() {
        // Each click disables the comment button, which is enabled again only from the dismiss
        // listener set below, so further clicks are ignored while a dialog is open.
        RxView.clicks(layout_comment)
                .map(AnyToUnit)
                .subscribe {
                    layout_comment.isEnabled = false
                    commentDialog = newInstance(noteId, noteUserId)
                    commentDialog?.setCallback(object : CommentDialogFragment.Callback {
                        override fun onError(message: String) {
                            super.onError(message)
                            commentDialog?.dismissAllowingStateLoss()
                        }

                        override fun onPublished(review: TopicReview?) {
                            review?.let {
                                // When the list is empty, the review is added and the adapter is
                                // set on the RecyclerView again. Otherwise the review is inserted
                                // at index 0, the top of the list.
                                if (adapter.itemCount == 0) {
                                    adapter.addItem(review)
                                    recyclerView.adapter = adapter
                                } else {
                                    adapter.insertItem(review, 0)
                                }
                            }
                            commentDialog?.dismissAllowingStateLoss()
                        }
                    })
                    try {
                        commentDialog?.show(supportFragmentManager, CommentDialogFragment::class.java.simpleName)
                        // The listener is attached in a posted runnable, after show has returned.
                        // It forwards to the fragment's own onDismiss first, because replacing the
                        // dialog's dismiss listener would otherwise bypass DialogFragment's
                        // dismissal handling. Only then does it enable the button again.
                        layout_comment.post {
                            val fragment = commentDialog
                            fragment?.dialog?.setOnDismissListener {
                                fragment?.onDismiss(it)
                                layout_comment.isEnabled = true
                            }
                        }

                    } catch (e: Exception) {
                        ActionLog.log("review_set", e.message)
                        LogUtils.e(e)
                    }

                }
    }

    private fun setupItemClick() {
        adapter.setItemClickListener { item, view, position ->
            val topicReview = item as TopicReview
            // Tapping one of the current user's own reviews opens no dialog.
            if (UserUtils.isCurrentUser(topicReview.creator?.uid ?: 0)) return@setItemClickListener
            commentDialog = newInstance(noteUserId = noteUserId, review = topicReview)
            commentDialog?.setCallback(object : CommentDialogFragment.Callback {
                override fun onError(message: String) {
                    super.onError(message)
                    commentDialog?.dismissAllowingStateLoss()
                }

                override fun onPublished(review: TopicReview?) {
                    review ?: return
                    // Every reply is marked as a sub-review, so replying to it later takes the
                    // first branch below.
                    review.isSubReview = true
                    // A reply to a reply is attached to the same top-level parent, so nesting
                    // never goes deeper than one level.
                    if (topicReview.isSubReview) {
                        adapter.data ?: return
                        // 回复review
                        topicReview.parentReview?.let { parentReview ->
                            review.parentReview = parentReview
                            parentReview.subReviews?.add(review)
                            val parentIndex = adapter.data.indexOf(parentReview)
                            // Example: the parent at index 3 had one reply at index 4, and
                            // subReviews now has size 2 with the new review. The index is 3 + 2 =
                            // 5, directly after the existing reply. This relies on a parent's
                            // replies sitting right after it in the list.
                            val index = parentIndex + (parentReview.subReviews?.size ?: 0)
                            adapter.insertItem(review, index)
                        }
                    } else {
                        // 回复评论
                        review.parentReview = topicReview
                        // The replies list is created the first time a reply is added.
                        if (topicReview.subReviews == null) {
                            topicReview.subReviews = ArrayList()
                        }
                        topicReview.subReviews!!.add(review)
                        // Example: a comment at position 2 with one earlier reply now has 2
                        // sub-reviews, so the new reply goes to index 4, after the reply at 3.
                        val index = position + topicReview.subReviews!!.size
                        adapter.insertItem(review, index)
                    }
                    commentDialog?.dismissAllowingStateLoss()
                }
            })
            commentDialog?.show(supportFragmentManager, CommentDialogFragment::class.java.simpleName)
        }
    }

    override fun showEmpty() {
        // The view bound as group is shown when there are no reviews.
        adapter.setEmptyView(group)
    }

    // The first page is requested once creation is complete.
    override fun onAfterCreate() {
        super.onAfterCreate()
        presenter.refresh()
    }

    override fun showLoadingState() {
        super.showLoadingState()
        progressBar.visibility = View.VISIBLE
    }

    override fun onPostInit() {
        super.onPostInit()

        ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                onBackPressed()
            }
        })
        setupCommentClick()
        refreshLayout.setOnRefreshListener {
            presenter.refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            presenter.loadNextPage()
        }
        setupItemClick()
    }

    override fun hideLoadingState() {
        super.hideLoadingState()

        progressBar.visibility = View.GONE
        // Also ends the pull-to-refresh indicator whenever loading stops.
        refreshLayout.finishRefresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutResId(): Int =  R.layout.activity_review

    // Runs before the router binds noteId, so the id is read from the extra itself.
    override fun createPresenter(): ReviewContract.Presenter = ReviewPresenter(this, intent.getLongExtra("note_id", noteId))

    override fun getPageName(): String = "sns_review"

    // The whole list is replaced and the adapter is reattached, then the end of page rendering is
    // logged.
    override fun showReviews(reviews: List<TopicReview>) {
        adapter.setData(reviews)
        recyclerView.adapter = adapter
        logPageRenderEnd()
    }
}
