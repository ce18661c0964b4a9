/*
 * Retrofit GET endpoints returning RxJava Observables, one for the current country and one for the
 * opening-page language config, each wrapped in BaseResponse.
 */
package club.daltelio.ui.splash.dataservice

import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.splash.model.Language
import io.reactivex.Observable
import retrofit2.http.GET

interface IGenderService {

    @GET("gw/cf-location/getCurrentCountry")
    fun getCountryCode(): Observable<BaseResponse<CountryCode>>

    @GET("gw/cf-client-config/v1/clientConfig?configNames=openingPageLanguage")
    fun getLanguageConfig(): Observable<BaseResponse<Language>>
}
