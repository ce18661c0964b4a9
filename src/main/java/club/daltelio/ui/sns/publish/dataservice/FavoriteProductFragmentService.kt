/*
 * Loads the favorites tab's related products through the shared getList endpoint with type "2",
 * using the same request and lifecycle binding as the cart service. onResponse returns early only
 * for code 23103 or for a 200 response with a body. Every other case falls through to the shared
 * network error message.
 */
package club.daltelio.ui.sns.publish.dataservice

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.view.RxFragment
import club.daltelio.ui.sns.publish.models.ProductResponse
import club.daltelio.ui.sns.publish.view.IPublishRelatedProductView

import io.reactivex.functions.Consumer

class FavoriteProductFragmentService(private val view: IPublishRelatedProductView) : BasePublishFragmentService() {
    override fun loadProducts() {
        val map = HashMap<String, Any>()
        // Page size and number are read at call time, so each call requests whatever page the view
        // currently reports.
        map["type"] = "2"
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
        if (code == 23103) {
            view.hideLoadingView()
            return
        } else if (code == 200) {
            val relateProductResponse = response.body
            if (relateProductResponse != null) {
                view.showProducts(relateProductResponse.productList)
                return
            }
        }
        // Reached for any code other than 23103 or 200, and for a 200 response whose body is null.
        val message = FFApplication.instance.resources.getString(R.string.net_error)
        view.showMessage(message)
    }
}
