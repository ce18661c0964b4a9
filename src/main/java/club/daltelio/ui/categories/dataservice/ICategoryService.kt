/*
 * Declares the two Retrofit GET calls for the category screens, returned as RxJava Observables.
 * One fetches the first categories, the other the subcategories of one first category.
 */
package club.daltelio.ui.categories.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.categories.model.FirstCategoryList
import club.daltelio.ui.home.model.CategoryData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ICategoryService {

    /**
     * Only this request sends the Content-Type header, and the category id travels as a query
     * parameter.
     */
    @GET("gw/cf-search/api/v1/categories/sub")
    @Headers("Content-Type: text/plain")
    fun getSubCategories(@Query("firstCategoryId") categoryId: Long): Observable<BaseResponse<CategoryData>>


    @GET("gw/cf-search/api/v1/categories/first")
    fun getFirstCategories(): Observable<BaseResponse<FirstCategoryList>>
}
