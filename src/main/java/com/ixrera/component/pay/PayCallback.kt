/*
 * Receives the single outcome of one payment: success, cancellation, or an error code with text.
 */
package com.ixrera.component.pay

interface PayCallback {

    fun onSuccess()

    fun onCancel()

    fun onError(code: Int, info: String)
}
