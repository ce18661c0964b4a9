/*
 * Holds review text to publish plus two optional ids, both null until set.
 */
package club.daltelio.ui.sns.review.model

class PublishReviewParams(val content: String) {
    var replyReviewId: Long? = null
    var noteId: Long? = null
}
