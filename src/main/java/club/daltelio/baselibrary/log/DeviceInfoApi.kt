/*
 * A Retrofit service interface: getInfo issues a GET with the configNames query parameter and
 * emits the parsed BaseResponse through an RxJava Observable.
 */
package club.daltelio.baselibrary.log

import club.daltelio.baselibrary.log.model.DeviceData
import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Client config lookups of the logging side, e.g. the ids of devices whose logs are wanted.
 */
interface DeviceInfoApi {
    @GET("gw/cf-client-config/v1/clientConfig")
    fun getInfo(@Query("configNames") configName: String): Observable<BaseResponse<DeviceData>>
}
