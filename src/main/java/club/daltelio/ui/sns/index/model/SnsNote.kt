/*
 * Models one note post, picks its cover image, and tracks the like state locally. The like fields
 * are mutable, so toggleLike flips isLiked between 0 and 1 and adjusts likeCount in place, while
 * setLiked changes only the flag.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.ui.sns.review.model.TopicReview
import java.io.Serializable

/**
 * 笔记帖子类
 */
data class SnsNote(
    val noteId: Long,
    val uid: Long,
    val userName: String? = null,
    val avatar: String? = null,
    val content: String? = null,
    val noteType: Int = 0, // 1 图片 2 视频
    val reviewCount: Int = 0,
    val relateImgs: List<String>? = null,
    val noteImg: String? = null, // 封面图
    val relateVideo: ApiVideoInfo? = null,
    val relateProducts: List<ApiSimpleProduct>? = null,
    val createAt: Long,
    var likeCount: Int, // 喜欢的人数
    var isLiked: Int, // 是否已经喜欢过，0 没有  1 喜欢
    val shareVisitUrl: String? = null,
    var snsReviews: List<TopicReview>? = null,
    val creator: SnsUser? = null,
    var needStretch: Boolean = false
) : NoProguard, Serializable {

    /**
     * If noteImg is not empty, it wins. Otherwise an image note uses its first related
     * image and any other type uses the video screenshot.
     */
    fun getCoverImageUrl(): String? {
        return if (StringUtils.isNotEmpty(noteImg)) {
            noteImg
        } else if (noteType == NOTE_TYPE_PHOTO) {
            // An empty or null relateImgs list gives null here; it does not fall back to the
            // video.
            relateImgs?.firstOrNull()
        } else {
            // The default noteType of 0 also lands here, so with no relateVideo the result is
            // null.
            relateVideo?.screenshotUrl
        }
    }

    /**
     * 获取状态，是否已点过赞
     */
    fun isNoteLiked(): Boolean = isLiked == 1

    fun toggleLike() {
        // Any isLiked value other than 1 counts as not liked, so a stray 2 becomes 1 and likeCount
        // goes up.
        if (isLiked == 1) {
            // 取消喜欢时数量不小于0
            isLiked = 0
            likeCount--
            if (likeCount < 0) {
                // Example: isLiked 1 with likeCount 0 is decremented to -1, then reset here to 0.
                likeCount = 0
            }
        } else {
            isLiked = 1
            likeCount++
        }
    }

    /**
     * This leaves likeCount unchanged, unlike toggleLike.
     */
    fun setLiked(isLiked: Boolean) {
        this.isLiked = if (isLiked) 1 else 0
    }

    companion object {
        const val NOTE_TYPE_PHOTO = 1 // 图片
        const val NOTE_TYPE_VIDEO = 2 // 视频
    }
}
