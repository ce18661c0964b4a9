/*
 * Builds the result objects that PayModule serializes to JSON and returns to JavaScript. Each
 * result has a success flag, optional info, and an error carrying a code and message.
 */
package club.daltelio.ui.web.module

import androidx.annotation.Keep
import com.google.gson.internal.LinkedTreeMap

@Keep
class PayJsResult {
    /**
     * True only when built by buildSuccessBody; the two other builders leave it false and set an
     * error.
     */
    var result = false
    var info: LinkedTreeMap<String, Any>? = null
    var error: PayJsResultError? = null

    companion object {

        @JvmStatic
        @JvmOverloads
        fun buildSuccessBody(info: LinkedTreeMap<String, Any>? = null): PayJsResult {
            return PayJsResult().apply {
                result = true
                this.info = info
            }
        }

        @JvmStatic
        @JvmOverloads
        fun buildFailedBody(code: Int, message: String? = null): PayJsResult {
            return PayJsResult().apply {
                result = false
                error = PayJsResultError().apply {
                    this.code = code
                    this.message = message
                }
            }
        }

        @JvmStatic
        fun buildCancelBody(): PayJsResult {
            return PayJsResult().apply {
                result = false
                this.error = PayJsResultError().apply {
                    this.code = ERROR_CODE_CANCEL
                }
            }
        }

        //payment not support
        const val ERROR_CODE_NOT_SUPPORT = 4000
        //user cancel
        const val ERROR_CODE_CANCEL = 3000
    }
}
