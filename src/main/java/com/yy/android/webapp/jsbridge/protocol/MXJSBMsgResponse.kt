/*
 * Holds the outcome fields of a bridge response, mutable so they can be filled in after
 * construction.
 */
package com.yy.android.webapp.jsbridge.protocol

/**
 * The params of a RESPONSE message: error 0 with data, or an error code with its message.
 */
class MXJSBMsgResponse {
    var error: Int = 0
    var errorMessage: String? = null
    var data: Any? = null
}
