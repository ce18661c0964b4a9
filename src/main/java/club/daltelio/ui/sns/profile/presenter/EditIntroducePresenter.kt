/*
 * Edits a user's introduction text and manages its length limit. saveIntroduce posts the text with
 * the current user id and reports success, or the server's message, to the view; bindIntroduce
 * writes the remaining character count. onClear resolves the limit: it reuses the process-wide
 * config when that already holds a positive maximum, otherwise fetches it, caches it in the shared
 * config and falls back to 200. Until onClear sets another value, bindIntroduce counts against
 * 200.
 */
package club.daltelio.ui.sns.profile.presenter

import android.widget.TextView

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService
import club.daltelio.ui.sns.profile.contract.EditIntroduceContract

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class EditIntroducePresenter(view: EditIntroduceContract.View) : BasePresenter<EditIntroduceContract.View>(view), EditIntroduceContract.Presenter {
    /**
     * Current character limit; replaced only in onClear.
     */
    private var maxNum : Int = 200

    override fun saveIntroduce(content: String) {
        val params = ArrayMap<String, Any>()
        // The user id comes from the cookie store, not from the view; the text is sent as the sign
        // parameter.
        params["uid"] = CookieHelper.getUserId()
        params["sign"] = content
        // The lifecycle binding casts view.context to RxAppCompatActivity, so the cast throws
        // unless the context is such an activity.
        BaseRetrofit.createService(ISnsUserCenterService::class.java)
                .modifyUserExtraInfo(params)
                .bindToLifecycle(view.context as RxAppCompatActivity)
                .composeWithLoading(view)
                .subscribe(object : NetObserver<String>() {
                    override fun onSuccess(data: String?) {
                        view.onIntroduceSaved()
                    }

                    override fun onErrorMessage(message: String) {
                        view.evaluateScript(message)
                    }
                })
    }

    override fun bindIntroduce(textView: TextView, text: String?) {
        // Example with maxNum 200: 150 characters show 50; null or anything over 200 shows 0, so
        // the count never goes negative.
        if (text == null || text.length > maxNum) {
            textView.text = "0"
        } else {
            textView.text = "${maxNum - text.length}"
        }
    }

    override fun onClear() {
        val needModify = ArrayList<String>()
        // A missing shared config or a non-positive limit in it means the limit has to be fetched.
        if (config != null) {
            if (config!!.introduceMaxNum <= 0) {
                needModify.add("introduceMaxNum")
            }
        } else {
            needModify.add("introduceMaxNum")
        }
        if (needModify.size > 0) {
            // Only one key can be listed, so joinToString sends just introduceMaxNum. This call
            // casts the view itself, not its context, to RxAppCompatActivity.
            BaseRetrofit.createService(LoginApi::class.java)
                    .getConfig(needModify.joinToString())
                    .bindToLifecycle(view as RxAppCompatActivity)
                    .composeWithLoading(view)
                    .subscribe(object : NetObserver<Config>() {
                        override fun onSuccess(data: Config?) {
                            // A null body leaves maxNum and the shown limit unchanged.
                            data?.let {
                                // The first response becomes the cache; later ones overwrite only
                                // its limit and keep the other cached fields.
                                if (config == null) {
                                    config = it
                                } else {
                                    config?.introduceMaxNum = it.introduceMaxNum
                                }
                                // A non-positive server value falls back to 200 here but is still
                                // stored in config, so the next onClear fetches again.
                                maxNum = if (it.introduceMaxNum > 0) {
                                    it.introduceMaxNum
                                } else {
                                    200
                                }
                                view.showTextLimit(maxNum)
                            }
                        }

                        override fun onErrorMessage(message: String) {
                            // On failure the limit shown is whatever maxNum already holds.
                            view.showTextLimit(maxNum)
                        }
                    })
        } else {
            // No request is made on this path, so the loading state is hidden here. It is reached
            // only with a cached positive limit, which becomes maxNum.
            view.hideLoadingState()
            maxNum = if (config?.introduceMaxNum ?: 0 > 0) {
                config?.introduceMaxNum ?: 200
            } else {
                200
            }
            view.showTextLimit(maxNum)
        }
    }

}
