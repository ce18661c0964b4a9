/*
 * Declares the Retrofit endpoints for topic reviews. Each endpoint sends its parameter object as
 * the POST body and emits a BaseResponse wrapper through an RxJava Observable. The presenter calls
 * getReviews for paged lists, and the adapter calls deleteReview with the review's id.
 */
package club.daltelio.ui.sns.review

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.sns.review.model.GetReviewParams
import club.daltelio.ui.sns.review.model.PublishReviewParams
import club.daltelio.ui.sns.review.model.ReviewId
import club.daltelio.ui.sns.review.model.ReviewList
import club.daltelio.ui.sns.review.model.ReviewWrapper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ReviewApi {

    @POST("club-sns/sns/note/review/add.do")
    fun publishReview(@Body publishReviewParams: PublishReviewParams): Observable<BaseResponse<ReviewWrapper>>

    @POST("club-sns/sns/note/review/getList.do")
    fun getReviews(@Body getReviewParams: GetReviewParams): Observable<BaseResponse<ReviewList>>

    @POST("club-sns/sns/note/review/delete.do")
    fun deleteReview(@Body reviewId: ReviewId): Observable<BaseResponse<Any>>

}
