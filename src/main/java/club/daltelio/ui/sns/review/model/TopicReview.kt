/*
 * Parcelable review with a creator, an optional reply target and nested subReviews, each of which
 * can point back to a parent review.
 */
package club.daltelio.ui.sns.review.model

import android.os.Parcelable
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.DateUtil
import club.daltelio.ui.sns.profile.model.SnsUser
import kotlinx.android.parcel.Parcelize

@Parcelize
class TopicReview(
    val id: Long,
    var status: Int,
    var creator: SnsUser?,
    val content: String,
    var replyUser: SnsUser?,
    var subReviews: ArrayList<TopicReview>?,
    private val createAt: Long,
    var isSubReview: Boolean = false,
    // Parent review
    var parentReview: TopicReview? = null
) : Parcelable {
    /**
     * Recomputed from createAt on every read, so the relative text follows the current clock.
     */
    val time: String
        get() = DateUtil.formatRelativeTime(createAt, FFApplication.instance)
}
