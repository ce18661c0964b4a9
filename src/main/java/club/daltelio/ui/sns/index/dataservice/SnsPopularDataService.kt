package club.daltelio.ui.sns.index.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.index.model.BannerResponseDada
import club.daltelio.ui.sns.index.model.GetBannersRequestParams
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.ISnsView

import io.reactivex.Observable

class SnsPopularDataService(mSnsView: ISnsView) : BaseSnsDataService(mSnsView) {

    private val view: ISnsView = mSnsView

    /**
     * The super call clears the pending flag first. The view then receives the list, which may be
     * null.
     */
    override fun onBannersUpdated(banners: List<ApiBanner>?) {
        super.onBannersUpdated(banners)
        view.showBanners(banners)
    }

    override fun loadBanners() {
        BaseRetrofit.createService(ISnsDataService::class.java)
                .getBannerList(GetBannersRequestParams())
                .subscribe(object : NetObserver<BannerResponseDada>() {
                    override fun onSuccess(dada: BannerResponseDada?) {
                        // Only a non-null bannerList is stored. A null reply keeps any pending page
                        // 1 list waiting.
                        dada?.bannerList?.let {
                            setBanners(dada.bannerList)
                        }
                    }

                    // On failure nothing is stored, so banners stay null and a pending list keeps
                    // waiting.
                    override fun onErrorMessage(message: String) {
                        // banner load errors are ignored
                    }

                })
    }

    override fun createRequest(): Observable<BaseResponse<SnsResponseData>> {
        // Drops the stored banners before every list request, so the next page 1 reply waits for a
        // fresh loadBanners result instead of showing old ones.
        clearBanners()
        val params = androidx.collection.ArrayMap<String, Any>()
        params["pageNo"] = view.pageIndex.toString()
        params["pageSize"] = view.pageSize.toString()
        return BaseRetrofit.getRetrofit().create(ISnsDataService::class.java).getPopularSnsListData(params)
    }

    override fun getUrl(): String {
        // Endpoint path plus page number plus user id, so popular caches are kept per user.
        return "club-sns/sns/note/getList.do${view.pageIndex}${CookieHelper.getUserId()}"
    }


}
