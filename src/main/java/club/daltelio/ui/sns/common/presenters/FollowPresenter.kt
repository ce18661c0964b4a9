/*
 * Sends a follow-status change for a user and reports the outcome to a listener, logging a click
 * event first. follow() stores the user id, the flag and the listener in fields. It then either
 * sends the request at once (flag true) or asks for confirmation in an unfollow dialog (flag
 * false). sendFollowRequest reads those fields when it runs. A later follow() call made before the
 * dialog is confirmed therefore changes what the pending confirmation sends and whom it notifies.
 */
package club.daltelio.ui.sns.common.presenters

import android.app.Activity
import androidx.collection.ArrayMap
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.StatManager
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.utils.DialogHelper
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Hashtable

class FollowPresenter(context: Activity) : IFollowPresenter {
    private val activity = context
    private var userId: Long = 0L
    private var isFollowing = false
    private var listener: IFollowPresenter.IOnFollowStatusChangedListener? = null


    private fun showUnfollowDialog(user: SnsUser) {
        val format = activity.getString(R.string.unfollow_user)
        val content = String.format(format, user.userName)
        DialogHelper.showDialog(activity
            , content,
            activity.getString(R.string.unfollow),
            activity.getString(R.string.update_cancel)
            , object : DialogHelper.DialogCallback {
                override fun onPositive() {
                    sendFollowRequest()
                }

                override fun onNegative() {

                }
            })
    }

    private fun trackFollowClick(url: Long, bs: Boolean) {
        val outMap = Hashtable<String, Any>()
        outMap["et"] = "click"
        outMap["o"] = "post_follow"
        outMap["ot"] = "button"
        outMap["url"] = url
        // The user id is logged under the url key, and the flag as 1 for true and 0 for false.
        outMap["bs"] = if (bs) 1 else 0
        StatManager.trackEvent(outMap, activity)
    }

    private fun sendFollowRequest() {
        val params = ArrayMap<String, Any>()
        params["uid"] = userId
        // A true flag sends opType 1. False, reached only after the unfollow dialog is confirmed,
        // sends opType 2.
        params["opType"] = if (isFollowing) 1 else 2


        BaseRetrofit.getRetrofit().create(ISnsDataService::class.java).userFollow(params)
            .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: BaseResponse<EmptyResponse>) {
                    // Only code 200 notifies the listener, passing back the stored flag; other
                    // codes produce no callback at all.
                    if (data.code == 200) {
                        if (listener != null) {
                            listener?.followChanged(isFollowing)
                        }

                    }
                }

                // Errors emitted by the request are passed to followFailed unchanged.
                override fun onError(e: Throwable) {
                    listener?.followFailed(e)
                }
            })
    }

    override fun follow(snsUser: SnsUser, isFollowing: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener?) {
        userId = snsUser.uid
        this.isFollowing = isFollowing
        this.listener = listener
        trackFollowClick(snsUser.uid, isFollowing)

        if (isFollowing) {
            sendFollowRequest()
        } else {
            showUnfollowDialog(snsUser)
        }
    }
}
