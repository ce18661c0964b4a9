/*
 * Retrofit interface for the state/city endpoint: the params map is posted as the request body,
 * and the reply arrives as an Observable of the wrapped StateResponse.
 */
package club.daltelio.ui.selectcity.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.selectcity.model.StateResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ISelectCityDataService {
    @POST("/state_city")
    fun getStateOrCityList(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<StateResponse>>

    companion object
}
