package club.daltelio.ui.sns.review.model

/**
 * Body of the review delete request.
 */
class ReviewId(val id: Long)
