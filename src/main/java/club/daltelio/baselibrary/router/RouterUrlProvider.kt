package club.daltelio.baselibrary.router

import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.utils.encode2

object RouterUrlProvider {

    @JvmStatic
    fun snsUrl(tab: String, refresh: Boolean) = "cfprime://club/sns?tab=$tab&refresh=$refresh"

    /**
     * Appends "auth2/login" straight onto NetUtils.appUrl, so any separating slash has to come
     * from appUrl itself.
     */
    fun loginUrl(): String = NetUtils.appUrl + "auth2/login"

    /**
     * Null content becomes "" before encoding, which leaves an empty content parameter.
     */
    fun editIntroduceUrl(content: String?) = "cfprime://club/edit_introduce?content=" + encode2(content?:"")


    fun albumUrl(limit: Int, maxWidth: Int = 640): String {
        return "cfprime://club/album?limit=$limit&max_width=$maxWidth"
    }

    fun snsDetailUrl(noteId:Long):String{
        return "cfprime://club/sns_detail?note_id=$noteId"
    }

    fun cropImageUrl(uri: String) = "cfprime://club/crop_image?uri=" + encode2(uri)

    fun messageListUrl(title: String?, type: String?) = "cfprime://club/message_list?title=${encode2(title)}&type=${encode2(type)}"

    fun snsUserCenterUrl(uid:Long) = "cfprime://club/sns_user_center?uid=$uid"

    /**
     * Yields exactly the same sns_user_center route as snsUserCenterUrl.
     */
    fun userCenterUrl(uid:Long) = "cfprime://club/sns_user_center?uid=$uid"


    fun similarPhotosUrl(noteId: Long) = "cfprime://club/discover_similar_photos?note_id=$noteId"

    fun similarVideosUrl(noteId: Long) = "cfprime://club/discover_similar_videos?note_id=$noteId"

    fun publishUrl(from: String): String = "cfprime://club/publish?from=$from"

    /**
     * Hint comes before keyword in the query, and a null for either is encoded as "".
     */
    fun searchUrl(keyword: String? = "", hint: String? = ""): String = "cfprime://club/search?hint=${encode2(hint ?: "")}&keyword=${encode2(keyword ?: "")}"

    fun snsReviewUrl(noteId: Long,noteUserId: Long): String = "cfprime://club/sns_review?note_id=$noteId&note_user_id=$noteUserId"

    fun selectLanguageUrl() = "cfprime://club/select_language"

    fun selectVideoUrl() = "cfprime://club/select_video"

    fun mainUrl() = "cfprime://club/main"

}
