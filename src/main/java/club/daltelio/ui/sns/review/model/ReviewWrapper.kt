/*
 * Mutable holder for a single nullable TopicReview.
 */
package club.daltelio.ui.sns.review.model

class ReviewWrapper(var review: TopicReview?)
