/*
 * Sends a new review or reply to ReviewApi and forwards the outcome to the dialog's view.
 */
package club.daltelio.ui.sns.review.dialog

import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.view.RxDialogFragment
import club.daltelio.ui.sns.review.ReviewApi
import club.daltelio.ui.sns.review.model.PublishReviewParams
import club.daltelio.ui.sns.review.model.ReviewWrapper

import com.trello.rxlifecycle2.android.FragmentEvent

class CommentDialogPresenter(view: CommentDialogContract.View) : BasePresenter<CommentDialogContract.View>(view), CommentDialogContract.Presenter {

  override fun publishReview(content: String, noteId: Long, replyReviewId: Long) {
    // At least one target is required. When both ids are 0 it returns without a request or a
    // callback.
    if (noteId == 0L && replyReviewId == 0L) return

    // Only non-zero ids are copied, so an unset one keeps whatever PublishReviewParams holds by
    // default.
    val params = PublishReviewParams(content).apply {
      if (0L != noteId) {
        this.noteId = noteId
      }
      if (0L != replyReviewId) {
        this.replyReviewId = replyReviewId
      }
    }
    BaseRetrofit.createService(ReviewApi::class.java)
        .publishReview(params)
        .compose((view as RxDialogFragment).bindUntilEvent(FragmentEvent.DESTROY))
        .subscribe(object : NetObserver<ReviewWrapper>() {
          override fun onSuccess(reviewWrapper: ReviewWrapper?) {
            this@CommentDialogPresenter.view.onPublished(reviewWrapper?.review)
          }

          override fun onErrorMessage(message: String) {
            this@CommentDialogPresenter.view.onError(message)
          }
        })
  }
}
