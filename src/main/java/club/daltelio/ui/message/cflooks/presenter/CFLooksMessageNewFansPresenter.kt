/*
 * Loads pages of users who newly followed the current user and passes them to the view, and lets
 * the view follow or unfollow one of them. Each loadNewFans call first fires a second request
 * through loadFansListData, whose response is ignored, then requests the page itself. The page
 * request is tied to the view's lifecycle and wrapped with the loading indicator. A filter step
 * handles result code 23103 before the observer runs. The observer shows rows, the empty state or
 * enables load-more, based on the page number and the returned list.
 */
package club.daltelio.ui.message.cflooks.presenter

import android.app.Activity
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageNewFansContract
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageNewFansReponseData
import club.daltelio.ui.sns.common.presenters.FollowPresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.profile.model.SnsUser
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class CFLooksMessageNewFansPresenter(view: CFLooksMessageNewFansContract.View): BasePresenter<CFLooksMessageNewFansContract.View>(view), CFLooksMessageNewFansContract.Presenter {

    /**
     * Both requests take the same page number and page size from the view. So a call with page 3
     * and size 20 sends pageNo 3 and pageSize 20 twice, once to the "fans" URL and once to
     * getNewFansListData.
     */
    override fun loadNewFans() {
        loadFansListData()
        val params = hashMapOf<String, Any>(
                "pageNo" to view.getCurrentPage(),
                "pageSize" to view.getPageSize()
        )
        // The view is cast to RxAppCompatActivity for bindToLifecycle, so a view of any other type
        // throws ClassCastException here before any request is subscribed.
        val observable =  BaseRetrofit.getRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getNewFansListData(params)
                .bindToLifecycle(view as RxAppCompatActivity)
        observable.composeWithLoading(view)
                .filter {
                    // Code 23103 on the first page stops here with the empty state, so onSuccess
                    // never sees it. On later pages only load-more is enabled again and the
                    // response still passes on.
                    if (it.code == 23103 && view.getCurrentPage() == 1) {
                        startOnce()
                        view.showEmptyState()
                        return@filter false
                    } else if (it.code == 23103) {
                        // This response still goes on to onSuccess. If its userList is null or
                        // empty there, enableLoadMore runs a second time.
                        view.enableLoadMore()
                    }
                    return@filter true
                }
                .subscribe(
                        object : NetObserver<SnsMessageNewFansReponseData>() {
                            override fun onSuccess(
                                data: SnsMessageNewFansReponseData?
                            ) {
                                startOnce()
                                val usersList = data?.userList
                                // A null or empty list counts as no data: page 1 shows the empty
                                // state, and later pages only enable load-more so the rows already
                                // shown stay.
                                if (usersList != null && !usersList.isEmpty()) {
                                    // filterNotNull drops null entries, so a list holding only
                                    // nulls reaches showNewFans as an empty list instead of
                                    // showing the empty state.
                                    view.showNewFans(usersList.filterNotNull())
                                } else {
                                    if (view.getCurrentPage() == 1) {
                                        view.showEmptyState()
                                    } else {
                                        view.enableLoadMore()
                                    }
                                }
                            }

                            override fun onErrorMessage(message: String) {
                                startOnce()
                                // On failure only the message goes to the view. The empty state
                                // and load-more are left as they were.
                                view.evaluateScript(message)
                            }
                        }
                )
    }

    /**
     * Sends uid and country on top of the page fields, which the page request in loadNewFans does
     * not send. The URL is built from CFLooksMessageApi.baseUrl plus "fans".
     */
    private fun loadFansListData() {
        val params = hashMapOf<String, Any>(
                "pageNo" to view.getCurrentPage(),
                "pageSize" to view.getPageSize(),
                "uid" to CookieHelper.getUserId(),
                "country" to CountryUtils.getCurrentCountryCode()
        )
        // The response is not used.
        BaseRetrofit.getRetrofit().create(CFLooksMessageApi::class.java)
                .getCFLooksListData(CFLooksMessageApi.baseUrl + "fans", params)
                .bindToLifecycle(view as RxAppCompatActivity)
                .map {
                    // Passes each response through unchanged.
                    it
                }
                .subscribe(object : NetObserver<SnsMessageLikesReponseData>() {
                    override fun onSuccess(data: SnsMessageLikesReponseData?) {

                    }

                    override fun onErrorMessage(message: String) {

                    }
                })

    }

    /**
     * Builds a new FollowPresenter on every call and hands it the user, the flag and the listener
     * as given, so this presenter keeps no follow state of its own.
     */
    override fun followUser(activity: Activity, snsUser: SnsUser, followed: Boolean, followStatusChangedListener: IFollowPresenter.IOnFollowStatusChangedListener) {
        FollowPresenter(activity).follow(snsUser, followed, followStatusChangedListener)
    }
}
