/*
 * Routes bridge messages to registered interceptors and makes sure JS gets a reply. dispatch acts
 * only on REQUEST messages with a func, and only when the bridge has both a context and a webView.
 * The first interceptor in sorted order that claims the func gets the request, plus a callback
 * that forwards its reply to JS. A reply that is not a response message becomes error 500, and an
 * unclaimed func gets 404.
 */
package com.yy.android.webapp.jsbridge.funcintercept

import android.text.TextUtils

import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.protocol.MXJSBMsgResponse
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.webapp.util.YYWALogger


object YYJSBFuncDistributor {
    private val interceptors = ArrayList<IYYJSBFuncInterceptor>()

    /**
     * Builds a bare RESPONSE message that echoes reqId and whose params carry only the error code.
     */
    private fun createResponseMsg(reqId: String?, error: Int): YYJSBMsg {
        val reqMsg = YYJSBMsg()
        reqMsg.msgType = "RESPONSE"
        reqMsg.reqId = reqId
        val params = MXJSBMsgResponse()
        params.error = error
        reqMsg.params = params
        return reqMsg
    }

    fun registerInterceptors(interceptors: List<IYYJSBFuncInterceptor>) {
        for (interceptor in interceptors) {
            registerInterceptor(interceptor)
        }
    }

    /**
     * Removing before adding means a repeated registration keeps a single copy, matched by equals.
     */
    fun registerInterceptor(interceptor: IYYJSBFuncInterceptor) {
        unregisterInterceptor(interceptor)
        try {
            interceptors.add(interceptor)
            YYWALogger.logInfo("MXJSBFuncDistributor registerInterceptor ${interceptor.javaClass.simpleName}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unregisterInterceptor(interceptor: IYYJSBFuncInterceptor) {
        try {
            interceptors.remove(interceptor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Synchronized on the object, so only one dispatch at a time sorts and walks the list.
     */
    @Synchronized
    fun dispatch(bridge: YYJSBridge, msg: YYJSBMsg) {
        if (bridge.context != null && bridge.webView != null && TextUtils.equals(msg.msgType,
                "REQUEST"
            ) && !TextUtils.isEmpty(msg.func)
        ) {
            // reorders the registered interceptors in place before matching
            interceptors.sortDescending()
            var handled = false
            try {
                for (handler in interceptors) {
                    try {
                        // If isJSFuncIntercept throws, handled stays false, because the loop
                        // breaks as soon as it turns true.
                        handled = handler.isJSFuncIntercept(msg.func!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (!handled) {
                        continue
                    }
                    handler.handleJSFuncRequest(bridge.context!!, bridge.webView!!, bridge, msg.func.toString(), msg.reqId.toString(), msg,
                        object : YYJSRequestHandleCallback {
                            override fun handleResult(respMsg: YYJSBMsg?) {
                                if (respMsg?.isResponseMsg() == true) {
                                    bridge.nativeCallJS(respMsg)
                                } else {
                                    bridge.nativeCallJS(createResponseMsg(msg.reqId, 500))
                                }
                            }
                        })
                    break
                }
            } catch (_: Throwable) {
            }
            // Handled is still false when no interceptor claims the func, including when the list
            // is empty.
            if (!handled) {
                bridge.nativeCallJS(createResponseMsg(msg.reqId, 404))
            }
        }
    }
}
