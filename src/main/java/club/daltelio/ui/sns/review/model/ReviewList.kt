/*
 * Container for a nullable, mutable list of TopicReview items.
 */
package club.daltelio.ui.sns.review.model

class ReviewList {
    var reviews: MutableList<TopicReview>? = null
}
