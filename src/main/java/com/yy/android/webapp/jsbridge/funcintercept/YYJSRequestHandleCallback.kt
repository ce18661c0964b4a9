/*
 * Receives an interceptor's response message, which may be null.
 */
package com.yy.android.webapp.jsbridge.funcintercept

import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg

interface YYJSRequestHandleCallback {
    fun handleResult(respMsg: YYJSBMsg?)
}
