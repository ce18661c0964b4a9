/*
 * Loads one page of the notes a user has liked and feeds it to the shared list handling. loadData
 * sends the view's user id, page index and page size. Before the observer runs, a filter step
 * compares the response code with getSuccessCode() to show the empty view on page 1 or signal no
 * more data on later pages. The note list then goes to showNotes, whose exceptions are caught and
 * printed.
 */
package club.daltelio.ui.sns.profile.presenter

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class SnsUserCenterLikesListPresenter(view: BaseSnsUserCenterListFragmentContract.View) : BaseSnsUserCenterListPresenter(view) {
    override fun loadData() {
        val params = ArrayMap<String, Any>()
        // Paging values are read from the view when the request is built and sent as strings.
        params["uid"] = view.getUserId2().toString()
        params["pageNo"] = view.getPageIndex().toString()
        params["pageSize"] = view.getPageSize().toString()
        BaseRetrofit.createService(ISnsDataService::class.java)
                .getLikedSnsListData(params)
                .composeWithLoading(view)
                .bindToLifecycle(view.context as RxAppCompatActivity)
                .filter {
                    if (it.code == getSuccessCode() && view.getPageIndex() == 1) {
                        view.showEmptyView()
                    } else if (it.code == getSuccessCode()) {
                        view.onNoMoreData()
                    }
                    // The filter only adds side effects and never drops a response.
                    true
                }
                .subscribe(object : NetObserver<SnsResponseData>() {
                    override fun onSuccess(data: SnsResponseData?) {
                        try {
                            showNotes(data?.noteList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onErrorMessage(message: String) {
                        // Request errors reach the view through evaluateScript, the same channel
                        // showNotes uses for null data.
                        view.evaluateScript(message)
                    }
                })
    }
}
