/*
 * Loads a user's like messages page by page into the view. loadLikes sends the page number, page
 * size, user id and country code to the likes path under baseUrl and binds the request to the
 * view's lifecycle as an RxAppCompatActivity. A map step handles code 23103 before the response
 * reaches NetObserver. On success a non-empty likesList is shown; otherwise page 1 shows the empty
 * state and later pages re-enable load-more. Errors go to evaluateScript, and each of these paths
 * calls startOnce first.
 */
package club.daltelio.ui.message.cflooks.presenter

import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageLikesContract
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable

class CFLooksMessageLikesPresenter(view: CFLooksMessageLikesContract.View)
    : BasePresenter<CFLooksMessageLikesContract.View>(view)
        , CFLooksMessageLikesContract.Presenter {

    override fun loadLikes() {

        // Paging state lives only in the view: this presenter reads the page number and size on
        // each call and keeps nothing between calls.
        val param = HashMap<String, Any>()
        param["pageNo"] = view.getCurrentPage()
        param["pageSize"] = view.getPageSize()
        param["uid"] = CookieHelper.getUserId()
        param["country"] = CountryUtils.getCurrentCountryCode()

        val observable: Observable<BaseResponse<SnsMessageLikesReponseData>> = BaseRetrofit.getRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getCFLooksListData(CFLooksMessageApi.baseUrl + "likes", param)

        observable.bindToLifecycle(view as RxAppCompatActivity)
                .composeWithLoading(view)
                .map {
                    // Code 23103 is not filtered out here. The response still reaches NetObserver
                    // after the empty state is shown or load-more is enabled, so the view can get
                    // the same update twice.
                    response ->
                    if(response.code == 23103 && view.getCurrentPage() == 1) view.showEmptyState()
                    else if(response.code == 23103) view.enableLoadMore()
                    // The map returns its input unchanged; the 23103 checks above only trigger
                    // view updates.
                    response
                }.subscribe(object : NetObserver<SnsMessageLikesReponseData>() {
            override fun onSuccess(data: SnsMessageLikesReponseData?) {
                // Example: on page 1, a response with code 23103 and an empty likesList calls
                // showEmptyState in the map step and then again here.
                startOnce()
                // A null or empty likesList shows the empty state on the first page.
                // Otherwise load-more is only enabled again.
                if(data?.likesList == null || data.likesList!!.isEmpty()){
                    if(view.getCurrentPage() == 1) view.showEmptyState()
                    else view.enableLoadMore()
                } else {
                    // Only a non-null, non-empty likesList reaches this line, so the !! cannot
                    // throw.
                    view.showLikes(data.likesList!!)
                }
            }

            override fun onErrorMessage(message: String) {
                startOnce()
                view.evaluateScript(message)
            }

        })
    }
}
