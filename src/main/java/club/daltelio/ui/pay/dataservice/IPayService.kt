/*
 * POSTs the order details to payment/confirm, relative to the Retrofit base URL, and emits the
 * PayInfo reply.
 */
package club.daltelio.ui.pay.dataservice

import club.daltelio.ui.pay.model.PayInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface IPayService {
    @POST("payment/confirm")
    fun getBackPage(@Body params: MutableMap<String, Any>): Observable<PayInfo>
}
