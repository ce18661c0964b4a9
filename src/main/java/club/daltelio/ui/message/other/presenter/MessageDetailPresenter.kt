/*
 * Loads one page of a message box's list and hands it to the view. loadDetails builds the offset,
 * limit and box query parameters and calls IMessageDetailService with a fixed URL. The request is
 * bound to the view's lifecycle and shows loading while it runs. A reply with a list shows the
 * messages. A reply without one, or an error, passes the net_error string to evaluateScript
 * instead, and both paths call startOnce first.
 */
package club.daltelio.ui.message.other.presenter

import android.annotation.SuppressLint

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.message.index.model.ChannelMessageList
import club.daltelio.ui.message.other.MessageDetailContract
import club.daltelio.ui.message.other.dataservice.IMessageDetailService

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import java.util.HashMap

class MessageDetailPresenter(view: MessageDetailContract.View) : BasePresenter<MessageDetailContract.View>(view),
        MessageDetailContract.Presenter {

    private var messageListUrl: String = NetUtils.appUrl + "gw/cf-member/msgbox/getMsgList"
    private val pageSize = 10
    @SuppressLint("CheckResult")
    override fun loadDetails(box: String?, page: Int) {
        val params = HashMap<String, Any>()
        // Pages count from zero: page 2 gives offset "20" and limit "10", and both are sent as
        // strings.
        params["offset"] = (page * pageSize).toString()
        params["limit"] = pageSize.toString()
        // box must not be null; a null value throws here, before any request is made.
        params["box"] = box!!
        val observer = BaseRetrofit.getRetrofit().create(IMessageDetailService::class.java).getMessageChannelDetail(messageListUrl,params)
        // The view must be an RxAppCompatActivity or this cast fails; binding ties the
        // subscription to that activity's lifecycle.
        observer.bindToLifecycle(view as RxAppCompatActivity)
                .composeWithLoading(view)
                .subscribe(object : NetObserver<ChannelMessageList>() {
                    override fun onSuccess(data: ChannelMessageList?) {
                        startOnce()
                        if (data?.messageList != null) {
                            view.showMessages(data.messageList)
                        } else {
                            view.evaluateScript(FFApplication.instance.getString(R.string.net_error))
                        }
                    }

                    override fun onErrorMessage(message: String) {
                        startOnce()
                        view.evaluateScript(FFApplication.instance.getString(R.string.net_error))
                    }
                })
    }
}
