/*
 * Code and message of a failed payment. @Keep keeps the class from being removed or renamed by
 * shrinking.
 */
package club.daltelio.ui.web.module

import androidx.annotation.Keep

/**
 * The error part of a PayJsResult sent to the page.
 */
@Keep
class PayJsResultError {
    var code: Int = 0
    var message: String? = null
}
