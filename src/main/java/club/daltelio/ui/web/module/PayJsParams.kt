/*
 * Mutable holder for payment parameters; @Keep keeps its field names when code is shrunk.
 */
package club.daltelio.ui.web.module

import androidx.annotation.Keep

@Keep
class PayJsParams {
    var channel: String? = null
    var clientToken: String? = null
    var channelKey: String? = null
    var method: Int = 0
    var orderInfo: PayJsParamsOrderInfo? = null
}
