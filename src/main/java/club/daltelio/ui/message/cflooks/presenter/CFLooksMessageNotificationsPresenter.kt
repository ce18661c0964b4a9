/*
 * Loads pages of notifications for the view, in the same way the new-fans presenter loads its list
 * but without the extra request. The request reads the page number and page size from the view and
 * is bound to the view's lifecycle. Result code 23103 on page 1 is turned into the empty state in
 * a filter, before the observer runs. In the observer, an empty result on a later page shows a
 * no-more-messages text and then enables load-more.
 */
package club.daltelio.ui.message.cflooks.presenter

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageNotificationsContract
import club.daltelio.ui.message.cflooks.model.SnsMessageNoticationsReponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class CFLooksMessageNotificationsPresenter(view: CFLooksMessageNotificationsContract.View): BasePresenter<CFLooksMessageNotificationsContract.View>(view), CFLooksMessageNotificationsContract.Presenter {
    override fun loadNotifications() {
        val params = hashMapOf<String, Any>(
                "pageNo" to view.getCurrentPage(),
                "pageSize" to view.getPageSize()
        )
        // The cast to RxAppCompatActivity throws ClassCastException if the view is of another
        // type.
        val observable = BaseRetrofit.getRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getNotificationsListData(params)
                .bindToLifecycle(view as RxAppCompatActivity)
        observable.composeWithLoading(view)
                .filter {
                    // On the first page code 23103 is dropped here and the empty state shown, so
                    // the observer never gets it. Later pages enable load-more and let it through.
                    if (it.code == 23103 && view.getCurrentPage() == 1) {
                        startOnce()
                        view.showEmptyState()
                        return@filter false
                    } else if (it.code == 23103) {
                        // After load-more is enabled, the response still reaches onSuccess, where
                        // an empty list also shows the no-more-messages text.
                        view.enableLoadMore()
                    }
                    return@filter true
                }
                .subscribe(
            object : NetObserver<SnsMessageNoticationsReponseData>() {
                override fun onSuccess(data: SnsMessageNoticationsReponseData?) {
                    startOnce()
                    val notificationsList = data?.notificationsList
                    if (notificationsList != null && !notificationsList.isEmpty()) {
                        // The list goes to the view as returned, with no null filtering.
                        view.showNotifications(notificationsList)
                    } else {
                        // Past the first page, an empty result shows the no-more-messages text
                        // before load-more is enabled again.
                        if (view.getCurrentPage() == 1) {
                            view.showEmptyState()
                        } else {
                            // The text is read through FFApplication.instance, so it does not need
                            // a Context from the view.
                            view.evaluateScript(FFApplication.instance.resources.getString(R.string.no_more_message))
                            view.enableLoadMore()
                        }
                    }
                }

                override fun onErrorMessage(message: String) {
                    startOnce()
                    // The error text goes to the same evaluateScript call that shows the
                    // no-more-messages text.
                    view.evaluateScript(message)
                }
            }
        )
    }
}
