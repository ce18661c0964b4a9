/*
 * Loads the message channels for the current user and country through a Retrofit service and
 * passes them to the view. The request is bound to the view activity's lifecycle and wrapped with
 * a loading indicator. A response with code 4001 makes the view show its error message but is
 * still passed on to the observer. In the success and error callbacks, a null, empty or failed
 * result is replaced by four placeholder channels, so the list handed to showChannels there is
 * never empty.
 */
package club.daltelio.ui.message.index.presenter

import android.annotation.SuppressLint

import androidx.collection.ArrayMap

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.message.index.MessageContract
import club.daltelio.ui.message.index.dataservice.IMessageService
import club.daltelio.ui.message.index.model.CHANNEL_ACTIVITIES
import club.daltelio.ui.message.index.model.CHANNEL_NEWS
import club.daltelio.ui.message.index.model.CHANNEL_ORDERS
import club.daltelio.ui.message.index.model.CHANNEL_WALLET
import club.daltelio.ui.message.index.model.ChannelModel

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import java.util.ArrayList

class MessagePresenter(view: MessageContract.View) : BasePresenter<MessageContract.View>(view),
    MessageContract.Presenter {

    /**
     * Returns the list unchanged when it has at least one entry, so a server list with one channel
     * is shown as is, not padded. For null or empty input it builds a new list of four channels in
     * the order news, activities, wallet, orders, each with zero unread.
     */
    private fun defaultChannels(list: List<ChannelModel>?) : List<ChannelModel> {
        var listRet = list
        if(listRet.isNullOrEmpty()) {
            listRet = ArrayList()

            val model1 = ChannelModel()
            model1.title = CHANNEL_NEWS
            model1.unread = 0
            // The subtitle string is read through the application instance, not through the view's
            // context.
            model1.sub_title =
                    FFApplication.instance.getString(R.string.has_no_message)
            listRet.add(model1)

            val model2 = ChannelModel()
            model2.title = CHANNEL_ACTIVITIES
            model2.unread = 0
            model2.sub_title =
                    FFApplication.instance.getString(R.string.has_no_message)
            listRet.add(model2)

            val model3 = ChannelModel()
            model3.title = CHANNEL_WALLET
            model3.unread = 0
            model3.sub_title =
                    FFApplication.instance.getString(R.string.has_no_message)
            listRet.add(model3)

            val model4 = ChannelModel()
            model4.title = CHANNEL_ORDERS
            model4.unread = 0
            model4.sub_title =
                    FFApplication.instance.getString(R.string.has_no_message)
            listRet.add(model4)
        }
        return listRet
    }

    @SuppressLint("CheckResult")
    override fun loadChannels() {
        // The request parameters are the user id from the cookie helper and the current country
        // code.
        val map = ArrayMap<String, Any>()
        map["uid"] = CookieHelper.getUserId()
        map["country"] = CountryUtils.getCurrentCountryCode()

        // The view must be an RxAppCompatActivity; any other view type makes this cast throw
        // before the request starts.
        BaseRetrofit.getRetrofit().create(IMessageService::class.java).getMessageChannelList(map)
            .bindToLifecycle(view as RxAppCompatActivity)
            .composeWithLoading(view)
            .map {
                // Code 4001 only triggers the error display; the response object itself is
                // returned unchanged, so onSuccess still runs with its data.
                if (it.code == 4001) {
                    //占位页展示
                    view.showError(it.message)
                }
                it

            }
            .subscribe(object : NetObserver<List<ChannelModel>>() {
                // A null or empty server list is swapped for the four default channels.
                public override fun onSuccess(list:List<ChannelModel>?) {
                    var listRet = defaultChannels(list)
                    view.showChannels(listRet)
                }
                public override fun onErrorMessage(message: String) {
                    //占位页展示
                    startOnce()
                    // Passing null forces the defaults, so after a failure all four placeholder
                    // channels are shown.
                    var listRet = defaultChannels(null)
                    view.showChannels(listRet)
                }
            })
    }
}
