/*
 * Declares Retrofit endpoints for the message channel list, comments, notifications, new fans and
 * a list at a caller-chosen URL. Each call returns an RxJava Observable of a BaseResponse wrapper.
 * The GET calls send their parameters as a query map, and the POST calls send them as a body.
 */
package club.daltelio.ui.message.cflooks.api

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageNewFansReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageNoticationsReponseData
import club.daltelio.ui.message.index.model.ChannelModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Keeps Map<String, Any> as declared in the generated Java signatures, without wildcards, so
 * Retrofit sees plain parameter types.
 */
@JvmSuppressWildcards
interface CFLooksMessageApi {

    @GET("message_center/v2/cflooks")
    fun getCFMessageChannelList(@QueryMap params: Map<String, Any?>): Observable<BaseResponse<List<ChannelModel>>>

    /**
     * Parameters go in the request body; their serialized form depends on the converter set up for
     * Retrofit.
     */
    @POST("club-sns/sns/record/commentList.do")
    fun getCommentListData(@Body params: Map<String, Any>): Observable<BaseResponse<SnsMessageCommentReponseData>>

    @GET("message_center/v2/cflooks/notification")
    fun getNotificationsListData(@QueryMap params: Map<String, Any>): Observable<BaseResponse<SnsMessageNoticationsReponseData>>

    @POST("club-sns/sns/record/newFansList.do")
    fun getNewFansListData(@Body params: Map<String, Any>): Observable<BaseResponse<SnsMessageNewFansReponseData>>

    @GET
    fun getCFLooksListData(
        @Url url: String,
        @QueryMap params: Map<String, Any?>
    ): Observable<BaseResponse<SnsMessageLikesReponseData>>

    companion object {
        // Mutable shared prefix built from NetUtils.appUrl, which callers can combine with a path
        // for the @Url call.
        var baseUrl = NetUtils.appUrl + "message_center/v2/cflooks/"
    }
}
