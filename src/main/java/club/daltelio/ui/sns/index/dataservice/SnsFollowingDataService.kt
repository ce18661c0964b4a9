/*
 * Supplies the base data service with the Following list request, built from the view's current
 * page index and page size. It also supplies the cache key for that reply.
 */
package club.daltelio.ui.sns.index.dataservice

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.ISnsView

import io.reactivex.Observable

class SnsFollowingDataService (mSnsView: ISnsView) : BaseSnsDataService(mSnsView) {

    private val view:ISnsView = mSnsView

    override fun createRequest(): Observable<BaseResponse<SnsResponseData>> {
        val params = ArrayMap<String, Any>()
        // Both values are sent as strings. They are read anew on each call, so the request uses
        // the view's page at the moment getSnsListData runs.
        params["pageNo"] = view.pageIndex.toString()
        params["pageSize"] = view.pageSize.toString()
        return BaseRetrofit.getRetrofit().create(ISnsDataService::class.java).getFollowingSnsListData(params)
    }

    override fun getUrl(): String {
        // Endpoint path plus page number plus user id, e.g. page 2 and user 42 give
        // "...getFollowingNoteList.do242".
        return "club-sns/sns/note/getFollowingNoteList.do${view.pageIndex}${CookieHelper.getUserId()}"
    }
}
