/*
 * Retrofit request for the client language config; the configNames value matches the only field of
 * LanguageListConfigData, and the payload may be null.
 */
package club.daltelio.ui.setting.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.setting.dataservice.model.LanguageListConfigData

import io.reactivex.Observable

import retrofit2.http.GET

interface LanguageService {

    @GET("gw/cf-client-config/v1/clientConfig?configNames=ixreraAppLanguagev2")
    fun getLanguageConfig(): Observable<BaseResponse<LanguageListConfigData?>>

}
