/*
 * Declares the Retrofit endpoints used when publishing: image upload keys, a video pre-sign, the
 * related-product list and the final commit. Each takes a request body map and returns an RxJava
 * Observable of the wrapped response.
 */
package club.daltelio.ui.sns.publish.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.sns.publish.models.ImageInfo
import club.daltelio.ui.sns.publish.models.PreSignResponse
import club.daltelio.ui.sns.publish.models.ProductResponse
import club.daltelio.ui.sns.publish.models.PublishResponse
import club.daltelio.ui.sns.publish.models.TokenResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps the Map and List parameter types free of Java wildcards, which Retrofit rejects in method
 * parameters.
 */
@JvmSuppressWildcards
interface IPublishDataService {
    @POST("club-sns/sns/note/image/upload/grantKey.do")
    fun getImagesTokenInfo(@Body params: Map<String, List<ImageInfo>>): Observable<BaseResponse<TokenResponse>>

    @POST("club-sns/sns/note/video/upload/preSign.do")
    fun getVideoSignInfo(@Body params: Map<String, String>): Observable<BaseResponse<PreSignResponse>>

    @POST("club-sns/sns/note/product/getList.do")
    fun getRelateProductList(@Body params: Map<String, Any>): Observable<BaseResponse<ProductResponse>>

    @POST("club-sns/sns/note/commit.do")
    fun publishSns(@Body params: Map<String, Any>): Observable<BaseResponse<PublishResponse>>
}
