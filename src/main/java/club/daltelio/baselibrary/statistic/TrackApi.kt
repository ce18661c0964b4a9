/*
 * Declares the Retrofit endpoints used to post statistics: JSON-map bodies to "trace", a
 * string-map body to "native", a raw string to "device", and two posts whose full target comes
 * from the caller.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.statistic.model.EmptyResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

// Kotlin writes Map<String, Any> as Map<String, ?>, which Retrofit refuses as a body type.
@JvmSuppressWildcards
interface TrackApi {
    @POST("trace")
    fun postNativeStat(@Body events: Map<String, Any>): Observable<EmptyResponse>

    @Deprecated ("")
    /**
     * StatManager sends a single "events" entry here whose value is a JSON array string.
     */
    @POST("native")
    fun traceNativeStat(@Body events: Map<String, String>): Observable<EmptyResponse>

    @POST("device")
    fun postDeviceStat(@Body events: String): Observable<EmptyResponse>

    @POST
    fun postThirdPartyEvent(@Body events: String, @Url uri: String): Observable<Unit>

    @POST
    fun postStatForCFLog(@Body events: Map<String, Any?>, @Url uri: String): Observable<Unit>
}
