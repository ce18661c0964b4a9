/*
 * Retrofit endpoints for avatar upload. preSign posts a parameter map and returns PreSign data,
 * and uploadAvatar posts a map and returns an empty body, each wrapped in an RxJava Observable.
 */
package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.ui.sns.avatar.model.PreSign
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface UploadAvatarApi {
    @POST("/gw/cf-mix-service/upload/preSign")
    fun preSign(@Body params: MutableMap<String, Any>): Observable<BaseResponse<PreSign>>

    @POST("/gw/cf-member/account/uploadAvatar")
    fun uploadAvatar(@Body params: MutableMap<String, Any>): Observable<BaseResponse<EmptyResponse>>
}
