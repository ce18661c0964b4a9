/*
 * Contract for a payment channel: start a payment and report readiness.
 */
package com.ixrera.component.pay

interface IPayService {

    fun startPay(param: Map<String, String?>, callback: PayCallback?)

    fun available(): Boolean
}
