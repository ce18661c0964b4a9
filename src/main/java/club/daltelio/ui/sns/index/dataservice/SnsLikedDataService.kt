/*
 * Supplies the base data service with the liked list request, built from the view's current page
 * index and page size. It also supplies the per-page, per-user cache key for that reply.
 */
package club.daltelio.ui.sns.index.dataservice

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.ISnsView

import io.reactivex.Observable

class SnsLikedDataService(mSnsView: ISnsView) : BaseSnsDataService(mSnsView) {

    private val view:ISnsView = mSnsView


    /**
     * This uses the same parameter map as the Following and popular services; only the service
     * method, getLikedSnsListData, differs.
     */
    override fun createRequest(): Observable<BaseResponse<SnsResponseData>> {
        val params = ArrayMap<String, Any>()
        params["pageNo"] = view.pageIndex.toString()
        params["pageSize"] = view.pageSize.toString()
        return BaseRetrofit.getRetrofit().create(ISnsDataService::class.java).getLikedSnsListData(params)
    }

    override fun getUrl(): String {
        // Endpoint path plus page number plus user id, e.g. page 1 and user 7 give
        // "...getLikeList.do17".
        return "club-sns/sns/note/getLikeList.do${view.pageIndex}${CookieHelper.getUserId()}"
    }

}
