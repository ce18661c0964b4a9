/*
 * Retrofit contract for the bundle-update flow: a POST returns a BundleConfig wrapped in
 * BaseResponse, and a GET streams a bundle as raw bytes.
 */
package club.daltelio.rn.update.service

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.rn.update.model.BundleConfig
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface IConfigJsonService {

    @POST
    fun getConfigJson(
            @Url path: String,
            @Body map: HashMap<String, Any>
    ): Observable<BaseResponse<BundleConfig>>

    @GET
    fun downloadBundle(
            @Url path: String,
            @HeaderMap tracer: Map<String, String>
    ): Observable<ResponseBody>

}
