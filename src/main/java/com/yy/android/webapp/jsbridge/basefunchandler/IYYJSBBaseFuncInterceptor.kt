/*
 * Gives base bridge-function interceptors Int.MIN_VALUE, the lowest priority an Int can hold.
 */
package com.yy.android.webapp.jsbridge.basefunchandler

import com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor

interface IYYJSBBaseFuncInterceptor : IYYJSBFuncInterceptor {

    override fun interceptPriority(): Int {
        return Int.MIN_VALUE
    }
}
