/*
 * Confirms a payment for the view. confirmPayment sends order_name and url to IPayService and
 * routes the reply to onPayInfo and any error to onPayError. Both report back through
 * showPayResult.
 */
package club.daltelio.ui.pay.presenter

import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.pay.PayContract
import club.daltelio.ui.pay.dataservice.IPayService
import club.daltelio.ui.pay.model.PayInfo

import java.util.HashMap

class PayPagePresenter constructor(view: PayContract.View) : BasePresenter<PayContract.View>(view), PayContract.Presenter {

    override fun confirmPayment(orderId: String, url: String) {
        var params = HashMap<String, Any>()
        // The order id is sent under the key order_name, not orderId.
        params["order_name"] = orderId
        params["url"] = url
        BaseRetrofit.getRetrofit().create(IPayService::class.java).getBackPage(params)
                .subscribe({ payInfo: PayInfo? -> onPayInfo(payInfo) }, { e: Throwable? -> onPayError(e) })
    }

    private fun onPayInfo(payInfo: PayInfo?) {
        // A null response leaves the view untouched.
        if (null != payInfo) {
            var code = payInfo.code
            var url = payInfo.url
            // If the view is null, the result is dropped.
            view?.showPayResult(code,url)
        }
    }

    private fun onPayError(e: Throwable?) {
        // The user chose to leave: a failed confirmation closes the page, as code 0 does.
        view?.showPayResult(0, "")
    }
}
