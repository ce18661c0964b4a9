/*
 * Retrofit endpoints used on the splash flow for AB test data, limits, push config, country
 * config, login experiment config and the country list. Each returns an RxJava Observable that
 * emits the parsed body when subscribed.
 */
package club.daltelio.ui.splash.dataservice

import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.splash.model.CounrtyListResponceData
import club.daltelio.ui.splash.model.CountryListCode
import club.daltelio.ui.splash.model.Limit
import club.daltelio.ui.splash.model.LoginExperimentResponseData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST

interface ISplashService {

    /**
     * 获取AB测试数据
     */
    @GET("abtest/index")
    fun getABTestData(): Observable<BaseResponse<ABTestData>>

    @GET("config/limit.json")
    fun getLimit(): Observable<BaseResponse<Limit>>

    /**
     * A POST with no request body, whose payload comes back as a raw String inside BaseResponse.
     */
    @POST("gw/cf-client-config/getPushConfig")
    fun getAWSConfig(): Observable<BaseResponse<String>>

    @GET("gw/cf-client-config/v1/clientConfig?configNames=countryConfig")
    fun getCountryConfig(): Observable<BaseResponse<CounrtyListResponceData>>

    @GET("gw/cf-client-config/v1/clientConfig?configNames=ExperimentConfig")
    fun getLoginExperiment(): Observable<BaseResponse<LoginExperimentResponseData>>

    /**
     * Unlike the other calls, this response is not wrapped in BaseResponse, so the body itself is
     * parsed as CountryListCode.
     */
    @GET("club_factory/country_info")
    fun getCountryList(): Observable<CountryListCode>
}
