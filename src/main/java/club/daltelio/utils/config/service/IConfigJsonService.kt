/*
 * Retrofit service that fetches config as raw response bodies: each call targets a full URL given
 * at call time and sends x-date and Authorization headers, one as a GET with query parameters, one
 * as a POST with a map body.
 */
package club.daltelio.utils.config.service

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface IConfigJsonService {

    @GET
    fun downloadURD(@Header("x-date") date: String,
                    @Header("Authorization") authorization: String,
                    @Url url: String,
                    @QueryMap map: Map<String, String>): Observable<ResponseBody>

    @POST
    fun downloadWebApp(@Header("x-date") date: String,
                       @Header("Authorization") authorization: String,
                       @Url url: String,
                       @Body body: Map<String, String>): Observable<ResponseBody>
}
