/*
 * Declares the dialog's MVP pair: the presenter sends a review and answers through onPublished,
 * with the created review when the response carried one, or through onError with a message.
 */
package club.daltelio.ui.sns.review.dialog

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.review.model.TopicReview

interface CommentDialogContract {
  interface View : IBaseMVPView<Presenter> {
    fun onPublished(review: TopicReview?)

    fun onError(message: String)
  }

  interface Presenter : IPresenter<View> {
    /**
     * For either id, 0 means "not set".
     */
    fun publishReview(content: String, noteId: Long, replyReviewId: Long)
  }
}
