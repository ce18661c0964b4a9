/*
 * Loads a user's comment messages page by page and pushes them into the view. loadComments first
 * fires a second request against the comments path of CFLooksMessageApi, then requests the comment
 * list itself. Both requests are bound to the lifecycle of the view, which must therefore be an
 * RxAppCompatActivity. Paging comes from the view's current page and page size. Each path that
 * ends the comment list request calls startOnce before it shows comments, the empty state,
 * re-enabled load-more or an error script.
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
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageCommentsContract
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable

class CFLooksMessageCommentsPresenter(view: CFLooksMessageCommentsContract.View)
    : BasePresenter<CFLooksMessageCommentsContract.View>(view)
        , CFLooksMessageCommentsContract.Presenter {

    /**
     * Builds the page, page size, user id and country code parameters and sends them to the
     * comments path under baseUrl. The response passes through passResponse to an observer whose
     * handlers do nothing with it.
     */
    private fun loadCFLooksListData() {
        val param = HashMap<String, Any>()
        param["pageNo"] = view.getCurrentPage()
        param["pageSize"] = view.getPageSize()
        param["uid"] = CookieHelper.getUserId()
        param["country"] = CountryUtils.getCurrentCountryCode()

        val observable: Observable<BaseResponse<SnsMessageLikesReponseData>> = BaseRetrofit.getRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getCFLooksListData(CFLooksMessageApi.baseUrl + "comments", param)

        observable.bindToLifecycle(view as RxAppCompatActivity)
                .map {
                    response -> passResponse(response)
                }.subscribe(object : NetObserver<SnsMessageLikesReponseData>() {
            override fun onSuccess(data: SnsMessageLikesReponseData?) {

            }

            override fun onErrorMessage(message: String) {

            }

        })
    }

    /**
     * Returns the same response object, so the map step above passes every item on unchanged.
     */
    private fun <T : BaseResponse<*>> passResponse(response: T): T {
        return response
    }

    /**
     * The comment list request carries only pageNo and pageSize, without the uid and country that
     * the other request sends.
     */
    override fun loadComments() {
        loadCFLooksListData()
        val param = HashMap<String, Any>()
        param["pageNo"] = view.getCurrentPage()
        param["pageSize"] = view.getPageSize()

        val observable: Observable<BaseResponse<SnsMessageCommentReponseData>> = BaseRetrofit.getRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getCommentListData(param)

        // Casting view to RxAppCompatActivity throws ClassCastException if the view is any other
        // type. Of the two requests, only this one also goes through composeWithLoading.
        observable.bindToLifecycle(view as RxAppCompatActivity)
                .composeWithLoading(view)
                .filter {
                    // Code 23103 on the first page shows the empty state and drops the
                    // response, so onSuccess never runs for it. On other pages, load-more is
                    // enabled again and the response still goes on.
                    response ->
                    if(response.code == 23103 && view.getCurrentPage() == 1){
                        startOnce()
                        view.showEmptyState()
                        false
                    } else {
                        if(response.code == 23103) view.enableLoadMore()
                        true
                    }
                }.subscribe(object : NetObserver<SnsMessageCommentReponseData>(){
            override fun onSuccess(data: SnsMessageCommentReponseData?) {
                startOnce()
                // A null or empty list shows the empty state only on the first page.
                // Otherwise load-more is just enabled again.
                if (data?.commentInfoList == null || data.commentInfoList!!.isEmpty()) {
                    if (view.getCurrentPage() == 1) {
                        view.showEmptyState()
                    } else {
                        view.enableLoadMore()
                    }
                } else {
                    // This branch is reached only when commentInfoList is non-null and non-empty,
                    // so the !! here cannot throw.
                    view.showComments(data.commentInfoList!!)
                }
            }

            override fun onErrorMessage(message: String) {
                startOnce()
                // The error message is handed to the view's evaluateScript after startOnce, just
                // as on the success path.
                view.evaluateScript(message)
            }

        })
    }
}
