package club.daltelio.ui.pay

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface PayContract {
    interface View : IBaseMVPView<Presenter> {
        /**
         * code and url are passed on unchanged from the payment confirmation response; a failed
         * confirmation gives code 0.
         */
        fun showPayResult(code:Int,url:String)
    }

    interface Presenter : IPresenter<View> {
        fun confirmPayment(orderId: String, url: String)
    }
}
