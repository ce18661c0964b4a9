/*
 * Loads discover notes page by page for the load-more base class. On page one it zips the notes
 * with a banner request and, if the banners succeed, puts the banner list at the head of the note
 * list. Later pages fetch only notes. The resulting stream is bound to the view's lifecycle when
 * the view provides one, and it feeds the base class's observer.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.model.PageInfo
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.pattern.loadmore.LoadMorePresenter
import club.daltelio.baselibrary.rx.failedResponse
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.BannerResponseDada
import club.daltelio.ui.sns.index.model.GetBannersRequestParams
import io.reactivex.functions.BiFunction

class DiscoverPresenter(v: DiscoverContract.View) : LoadMorePresenter<Any>(v), DiscoverContract.Presenter {

    override fun requestData() {
        // Page one is the only page that carries banners, so they are inserted once at the top and
        // later pages don't repeat them.
        val observable = (if (getPage() == 1) {
            // With delayError set to true, an error from the notes is held until the banners finish;
            // a failed banner request counts as a failed banner response.
            getNotesObservable().zipWith(BaseRetrofit.createService(ISnsDataService::class.java).getBannerList(GetBannersRequestParams(2))
                    .onErrorReturn { failedResponse(it) }, BiFunction { t1: BaseResponse<List<Any>>, t2 ->
                // 第一页时把 banner 列表插入为动态列表的第一项
                if (t2.isSuccess) {
                    (t1.body as? MutableList<Any>)?.add(0, (t2.body as BannerResponseDada).bannerList as Any)
                }
                // The note response is returned even when the banners fail, so the feed still
                // loads. If the body isn't a mutable list, the safe cast skips the banner
                // insertion.
                t1
            }, true)
        } else {
            getNotesObservable()
        })
                .bindLifecycleIfProvider(view)
        observable.subscribe(LoadMoreObserver())
    }


    /**
     * 构造获取发现页动态数据的网络请求 Observable
     */
    private fun getNotesObservable() =
            BaseRetrofit.createService(DiscoverApi::class.java).getDiscoverList(PageInfo().apply {
                // Each request asks for ten notes, numbered from the base class's current page.
                pageSize = 10
                pageNo = getPage()
            }).mapResponse{
                //拉伸显示的图 设为3:4显示
                it?.apiSnsNoteList?.getOrNull(1)?.needStretch = true
                it?.apiSnsNoteList
            }
}
