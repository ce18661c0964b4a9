/*
 * One comment message row; every field is mutable, and all but replyType may be null.
 */
package club.daltelio.ui.message.cflooks.model

import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.review.model.TopicReview

data class SnsMessageCommentModel(
    var note: SnsNote?,
    var orignReview: TopicReview?,
    var replyReview: TopicReview?,
    var replyType: Int
)
