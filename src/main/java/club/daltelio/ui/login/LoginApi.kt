/*
 * Declares the Retrofit endpoints of the login flow, each returning an RxJava Observable of a
 * BaseResponse. Every call except getConfig posts a string body to the same relative base path,
 * tagged by the project's Query annotation with block name users, so those requests differ only in
 * their body and expected response type. checkAccount posts to "." rather than "./".
 */
package club.daltelio.ui.login

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.Query
import club.daltelio.ui.login.model.CaptchaResult
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.ResetPasswordWrapper
import club.daltelio.ui.login.model.ResetResult
import club.daltelio.ui.login.model.SendCodeResult
import club.daltelio.ui.login.model.SignUpWrapper
import club.daltelio.ui.login.model.UserWrapper

import io.reactivex.Observable

import kotlin.Unit

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface LoginApi {
    @POST("./")
    fun login(@Query(blockName = "users") @Body adxId: String): Observable<BaseResponse<UserWrapper<LoginWrapper>>>

    @POST("./")
    fun signUp(@Query(blockName = "users") @Body usId: String): Observable<BaseResponse<UserWrapper<SignUpWrapper>>>

    /**
     * logout and checkAccount carry no payload type, so only the BaseResponse status is available
     * to callers.
     */
    @POST("./")
    fun logout(@Query(blockName = "users") @Body usId: String): Observable<BaseResponse<Unit>>

    @POST("./")
    fun sendSms(@Query(blockName = "users") @Body body: String): Observable<BaseResponse<UserWrapper<SendCodeResult>>>

    @POST("./")
    fun verifyResetCode(@Query(blockName = "users") @Body body: String): Observable<BaseResponse<UserWrapper<ResetResult>>>

    @POST("./")
    fun resetPassword(@Query(blockName = "users") @Body body: String): Observable<BaseResponse<UserWrapper<ResetPasswordWrapper>>>

    @POST(".")
    fun checkAccount(@Query(blockName = "users") @Body body: String): Observable<BaseResponse<Unit>>

    @POST("./")
    fun getCaptcha(@Query(blockName = "users") @Body body: String): Observable<BaseResponse<UserWrapper<CaptchaResult>>>

    /**
     * Fetches client configuration by GET with a text/plain Content-Type header; a null
     * configNames leaves the configNames parameter out of the URL.
     */
    @Headers(value = ["Content-Type: text/plain"])
    @GET("gw/cf-client-config/v1/clientConfig")
    fun getConfig(@retrofit2.http.Query("configNames") configNames: String?): Observable<BaseResponse<Config>>

    companion object {

    }
}
