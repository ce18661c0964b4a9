/*
 * Loads the message channels for the current user and country in one request, with no paging. The
 * request is bound to the view's lifecycle and wrapped with the loading indicator through an
 * IBaseView cast. A non-empty list goes to showChannels, and a null or empty one shows the empty
 * state. A failure sends the message to evaluateScript.
 */
package club.daltelio.ui.message.cflooks.presenter

import androidx.collection.ArrayMap
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.CFLooksMessageContract
import club.daltelio.ui.message.index.model.ChannelModel
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class CFLooksMessagePresenter(view: CFLooksMessageContract.View): BasePresenter<CFLooksMessageContract.View>(view), CFLooksMessageContract.Presenter {
    override fun loadChannels() {
        // The only keys sent are uid, from the cookie store, and country. Page fields are not
        // sent.
        val hashMap = ArrayMap<String, Any>()
        hashMap["uid"] = CookieHelper.getUserId()
        hashMap["country"] = CountryUtils.getCurrentCountryCode()
        val observable = BaseRetrofit.getRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getCFMessageChannelList(hashMap)
                .bindToLifecycle(view as RxAppCompatActivity)
        // The view is cast twice, to RxAppCompatActivity above and to IBaseView here, so it must
        // be both.
        observable.composeWithLoading(view as IBaseView)
                .subscribe(
                        object : NetObserver<List<ChannelModel>>() {
                            override fun onSuccess(
                                    data: List<ChannelModel>?
                            ) {
                                // In this presenter startOnce is called only from onErrorMessage,
                                // not on success.
                                if (data != null && !data.isEmpty()) {
                                    view.showChannels(data)
                                } else {
                                    view.showEmptyState()
                                }
                            }

                            override fun onErrorMessage(message: String) {
                                startOnce()
                                view.evaluateScript(message)

                            }
                        }
                )

    }

}
