/*
 * Loads one page of a user's notes from the user-center list service and routes it into the shared
 * list handling. The request carries the view's user id, page index and page size. A filter step
 * compares the response code with getSuccessCode() to show the empty view on the first page or
 * signal no more data on later pages. showNotes then renders the note list, and its exceptions are
 * logged as sns_get events and printed.
 */
package club.daltelio.ui.sns.profile.presenter

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService
import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class SnsUserCenterPostsListPresenter(view: BaseSnsUserCenterListFragmentContract.View) : BaseSnsUserCenterListPresenter(view) {
    override fun loadData() {
        val params = ArrayMap<String, Any>()
        params["uid"] = view.getUserId2().toString()
        params["pageNo"] = view.getPageIndex().toString()
        params["pageSize"] = view.getPageSize().toString()
        BaseRetrofit.createService(ISnsUserCenterService::class.java)
                .getSnsUserCenterListData(params)
                .composeWithLoading(view)
                .bindToLifecycle(view.context as RxAppCompatActivity)
                .filter {
                    // Example: the success code on page 1 shows the empty view; on page 3 it calls
                    // onNoMoreData; any other code triggers neither.
                    if (it.code == getSuccessCode() && view.getPageIndex() == 1) {
                        view.showEmptyView()
                    } else if (it.code == getSuccessCode()) {
                        view.onNoMoreData()
                    }
                    // Every response passes the filter, so the observer still runs after these
                    // signals.
                    true
                }
                .subscribe(object : NetObserver<SnsUserCenterResponseData>() {
                    override fun onSuccess(data: SnsUserCenterResponseData?) {
                        try {
                            showNotes(data?.noteList)
                        } catch (e: Exception) {
                            // Unlike the likes list, a failure here is also logged as an sns_get
                            // event with the exception message.
                            ActionLog.logEvent("sns_get", e.message)
                            e.printStackTrace()
                        }
                    }

                    override fun onErrorMessage(message: String) {
                        // Request failures reach the view through evaluateScript.
                        view.evaluateScript(message)
                    }
                })
    }
}
