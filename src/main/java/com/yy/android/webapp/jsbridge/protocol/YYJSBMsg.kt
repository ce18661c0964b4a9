/*
 * Models one message passed over the JS bridge. Each message has a type string, a function name, a
 * request id and a free-form params payload. The companion factories build two kinds of message.
 * REQUEST messages get an id made from the web view identifier and the nanosecond clock. RESPONSE
 * messages wrap an MXJSBMsgResponse that carries an error code and either data or an error
 * message. Receivers turn params into a string-keyed LinkedTreeMap or into a caller-chosen class
 * by round-tripping it through JSON.
 */
package com.yy.android.webapp.jsbridge.protocol

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.library.kit.util.JSON
import com.yy.android.yywebview.webview.IYYWebView

@Keep
class YYJSBMsg {
    var msgType: String? = null
    var func: String? = null
    var reqId: String? = null
    var params: Any? = null

    /**
     * Null params give a new empty map, and a LinkedTreeMap is returned as the same instance. Any
     * other Map is copied into a new map. Anything else is serialised to JSON and parsed back, so
     * an object with fields a and b becomes a map with keys a and b.
     */
    fun getParsedParamsMap(): LinkedTreeMap<String, Any?> {
        val res = LinkedTreeMap<String, Any?>()
        if (params == null) {
            return res
        }
        if (params is LinkedTreeMap<*, *>) {
            try {
                return params as LinkedTreeMap<String, Any?>
            } catch (ignore: Exception) {
            }
            return res
        }
        if (params is Map<*, *>) {
            try {
                res.putAll(params as Map<String, Any?>)
            } catch (ignore: Exception) {
            }
        } else {
            // A null parse result is replaced with an empty map, so this method never returns
            // null.
            var temp = JSON.fromJson(JSON.toJson(params), LinkedTreeMap::class.java) as LinkedTreeMap<String, Any?>?
            if (temp == null) {
                temp = LinkedTreeMap<String, Any?>()
            }
            return temp
        }
        return res
    }

    /**
     * Converts params to clazz by serialising it to JSON and parsing the result; null params give
     * null without touching JSON.
     */
    fun <T> getParsedParamsObject(clazz: Class<T>): T? {
        if (params == null) {
            return null
        }
        return JSON.fromJson(JSON.toJson(params), clazz)
    }

    fun isRequestMsg(): Boolean {
        return TextUtils.equals("REQUEST", msgType)
    }

    /**
     * A RESPONSE whose params are null does not count as a response.
     */
    fun isResponseMsg(): Boolean {
        return (TextUtils.equals("RESPONSE", msgType)
                && params != null)
    }

    companion object {
        @JvmOverloads
        fun createRequest(webView: IYYWebView, func: String, params: Any? = null): YYJSBMsg {
            val request = YYJSBMsg()
            request.msgType = "REQUEST"
            request.func = func
            // Example: identifier w1 and func share give w1_share_ followed by the nanoTime
            // reading, so repeated calls differ only by that clock value.
            request.reqId = makeReqId(func, webView.identifier)
            // Null params become an empty map, so every request built here carries a params
            // object.
            request.params = params ?: LinkedTreeMap<String, Any?>()
            return request
        }

        @JvmOverloads
        fun createErrorResponse(func: String, reqId: String?, error: Int, errorMessage: String? = null): YYJSBMsg {
            val response = YYJSBMsg()
            response.msgType = "RESPONSE"
            response.func = func
            response.reqId = reqId
            val responseParams = MXJSBMsgResponse()
            responseParams.error = error
            responseParams.errorMessage = errorMessage
            response.params = responseParams
            return response
        }

        @JvmOverloads
        fun createResponse(func: String, reqId: String?, data: Any? = null): YYJSBMsg {
            val response = YYJSBMsg()
            response.msgType = "RESPONSE"
            response.func = func
            response.reqId = reqId
            val resp = MXJSBMsgResponse()
            // An error code of 0 marks success, as opposed to createErrorResponse, which stores
            // the caller's code.
            resp.error = 0
            resp.data = data
            response.params = resp
            return response
        }

        fun makeReqId(func: String, webViewId: String): String {
            return webViewId + "_" + func + "_" + System.nanoTime()
        }
    }
}
