/*
 * Request body for one page of a note's reviews; paging starts at page 1.
 */
package club.daltelio.ui.sns.review.model

/**
 * Body of the review list request: the note whose reviews are asked for, and the page.
 */
class GetReviewParams(val noteId: Long) {
    var pageNo: Int = 1
}
