/*
 * Loads the profile header of a user center page and handles following that user. loadUserInfo
 * requests the user-center info for the view's user id and passes a non-null userInfo to
 * view.showUser. A missing userInfo or any exception thrown while showing it ends in the net_error
 * message, and exceptions are also logged as an sns_get event. Server errors are shown through
 * showMessage. followUser builds a FollowPresenter for the given activity on each call.
 */
package club.daltelio.ui.sns.profile.presenter

import android.app.Activity

import androidx.collection.ArrayMap

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.sns.common.presenters.FollowPresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService
import club.daltelio.ui.sns.profile.contract.SnsUserCenterNewContract
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class SnsUserCenterNewPresenter(view: SnsUserCenterNewContract.View) : BasePresenter<SnsUserCenterNewContract.View>(view),
        SnsUserCenterNewContract.Presenter {
    override fun followUser(activity: Activity, snsUser: SnsUser, isFollowed: Boolean, followStatusChangedListener: IFollowPresenter.IOnFollowStatusChangedListener) {
        FollowPresenter(activity).follow(snsUser, isFollowed, followStatusChangedListener)
    }

    override fun loadUserInfo() {
        val params = ArrayMap<String, Any>()
        // Reads view.getUserId2(), as the list presenters send their view.userId2.
        params["uid"] = view.getUserId2().toString()
        // The lifecycle binding requires view.context to be an RxAppCompatActivity, and the
        // request is tied to that activity's lifecycle.
        BaseRetrofit.createService(ISnsUserCenterService::class.java)
                .getSnsUserCenterInfoData(params)
                .bindToLifecycle(view.context as RxAppCompatActivity)
                .composeWithLoading(view)
                .subscribe(object : NetObserver<SnsUserCenterResponseData>() {
                    override fun onSuccess(data: SnsUserCenterResponseData?) {
                        // The try also covers view.showUser, so a failure while rendering is
                        // reported like a bad response instead of escaping the observer.
                        try {
                            if (data?.userInfo != null) {
                                view.showUser(data?.userInfo!!)
                            } else {
                                view?.showMessage(FFApplication.instance.resources.getString(R.string.net_error))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // The exception message, which may be null, is logged under the
                            // sns_get event before the generic error is shown.
                            ActionLog.logEvent("sns_get", e.message)
                            view.showMessage(FFApplication.instance.resources.getString(R.string.net_error))
                        }
                    }

                    override fun onErrorMessage(message: String) {
                        // Server messages are shown as given, unlike the fixed net_error text used
                        // for empty or failed responses.
                        if (view != null) {
                            view.showMessage(message)
                        }
                    }
                })
    }
}
