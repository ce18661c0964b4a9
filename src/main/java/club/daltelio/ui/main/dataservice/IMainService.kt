/*
 * Declares Retrofit endpoints for the main package, each returning an RxJava Observable of a
 * BaseResponse-wrapped payload. Six are GETs against gateway paths for search hot words,
 * first-open ad redirection, cart count, red-dot info and gift popups, and two are POSTs. The
 * interface holds no state, and no call depends on another.
 */
package club.daltelio.ui.main.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.main.model.AccountDotInfo
import club.daltelio.ui.main.model.CartCountData
import club.daltelio.ui.main.model.FreeGiftShowData
import club.daltelio.ui.main.model.RedirectUrl
import club.daltelio.ui.main.model.SearchInfo
import club.daltelio.ui.main.model.ShortLinkUrl
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IMainService {
    @GET("gw/cf-search/api/v1/hotwords")
    fun getSearchWords(): Observable<BaseResponse<SearchInfo>>

    /**
     *  首次进入后, 是否是广告短链
     */
    @GET("gw/cf-search/api/v1/first_open")
    fun appFirstOpen(@Query("appUserAgent") appUserAgent: String): Observable<BaseResponse<RedirectUrl>>

    @GET("gw/cf-cart/api/v1/cf-cart/cartCount")
    fun getCartCount(): Observable<BaseResponse<CartCountData>>
    @GET("gw/cf-member/redDot/accountDotInfo")
    fun getAccountDotInfo(): Observable<BaseResponse<AccountDotInfo>>

    /**
     * Returns the same model as getAccountDotInfo, narrowed by the businessKey query parameter.
     */
    @GET("gw/cf-member/redDot/getRedDotInfoWithBusiness")
    fun checkSupportMsg(@Query("businessKey") businessKey: String): Observable<BaseResponse<AccountDotInfo>>


    @GET("gw/cf-notice/pop/checkUserHasGift")
    fun checkUserHasGift(): Observable<BaseResponse<FreeGiftShowData>>


    /**
     * The map is sent as the request body through the configured converter.
     */
    @POST("gw/gm-view/url/converter/getRealUrl")
    fun getRealUrl(@Body body: Map<String, String>): Observable<BaseResponse<ShortLinkUrl>>

    /**
     * Sends no body and expects no payload beyond the BaseResponse wrapper.
     */
    @POST("club-sns/sns/report/reportSocial.do")
    fun reportSocial(): Observable<BaseResponse<Unit>>
}
