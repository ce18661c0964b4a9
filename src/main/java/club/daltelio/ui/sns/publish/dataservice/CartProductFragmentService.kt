/*
 * Loads the cart tab's related products from the server and reports the outcome to the view.
 * loadProducts builds the request from the view's page size and index and binds the call to the
 * fragment lifecycle. It routes a result to onResponse and a failure to onRequestError. onResponse
 * clears the loading state first, then, by response code and body, shows products, only hides the
 * loading view, or shows the network error message.
 */
package club.daltelio.ui.sns.publish.dataservice

import android.annotation.SuppressLint

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.view.RxFragment
import club.daltelio.ui.sns.publish.models.ProductResponse
import club.daltelio.ui.sns.publish.view.IPublishRelatedProductView

import io.reactivex.functions.Consumer

class CartProductFragmentService(private val view: IPublishRelatedProductView) : BasePublishFragmentService() {
    @SuppressLint("CheckResult")
    override fun loadProducts() {
        val map = HashMap<String, Any>()
        // The type value picks which list the shared getList endpoint returns, and the other two
        // services send "2" and "3".
        map["type"] = "1"
        map["pageSize"] = view.getPageSize()
        map["pageNo"] = view.getPageIndex()

        BaseRetrofit.getRetrofit().create(IPublishDataService::class.java)
                .getRelateProductList(map)
                .compose((view as RxFragment).bindToLifecycle())
                .subscribe(Consumer { onResponse(it) }, Consumer { onRequestError(it) })
    }

    private fun onRequestError(e: Throwable) {
        val message = FFApplication.instance.resources.getString(R.string.net_error)
        view.showMessage(message)
    }

    private fun onResponse(response: BaseResponse<ProductResponse>) {
        view.hideLoadingState()
        val code = response.code
        // Code 23103 hides the loading view and shows no message.
        if (code == 23103) {
            view.hideLoadingView()
            return
        } else if (code == 200) {
            val relateProductResponse = response.body
            if (relateProductResponse != null) {
                view.showProducts(relateProductResponse.productList)
                return
            } else {
                val message = FFApplication.instance.resources.getString(R.string.net_error)
                view.showMessage(message)
                return
            }
        } else {
            val message = FFApplication.instance.resources.getString(R.string.net_error)
            view.showMessage(message)
            return
        }
    }
}
