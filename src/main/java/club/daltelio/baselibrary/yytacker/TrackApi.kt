package club.daltelio.baselibrary.yytacker

import club.daltelio.baselibrary.statistic.model.EmptyResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

// Kotlin writes Map<String, Any> as Map<String, ?>, which Retrofit refuses as a body type.
@JvmSuppressWildcards
interface TrackApi {
    @POST("/trace")
    fun postNativeStat(@Body eventModels: Map<String, Any?>): Observable<EmptyResponse>

    /**
     * There is no path here; each call passes the full target URL in url.
     */
    @POST
    fun postStatForCFLog(@Body eventModels: Map<String, Any?>, @Url url: String): Observable<Unit>
}
