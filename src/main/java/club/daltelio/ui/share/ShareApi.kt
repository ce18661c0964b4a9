/*
 * Declares a Retrofit POST that sends a share report map as the request body;
 * @JvmSuppressWildcards keeps the parameter type free of wildcards.
 */
package club.daltelio.ui.share

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ShareApi {

    @POST("club-sns/sns/note/shareReport.do")
    fun shareReport(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Unit>>
}
