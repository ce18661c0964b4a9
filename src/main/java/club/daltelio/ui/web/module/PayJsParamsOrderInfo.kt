/*
 * Order details held in PayJsParams.orderInfo; every field is an optional string, the amounts
 * included.
 */
package club.daltelio.ui.web.module

import androidx.annotation.Keep

@Keep
class PayJsParamsOrderInfo {
    var amount: String? = null
    var currency: String? = null
    var country: String? = null
    var transactionId: String? = null
    var intAmount: String? = null
}
