/*
 * Told once whether a created payment service can take payments.
 */
package com.ixrera.component.pay

interface RegisterCallback {

    fun onAvailable(service: IPayService)

    fun onUnavailable(service: IPayService)
}
