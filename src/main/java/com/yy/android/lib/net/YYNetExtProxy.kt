/*
 * Lets the host supply credentials and receive errors and report events.
 */
package com.yy.android.lib.net

interface YYNetExtProxy {

    fun getAccessToken(): String?

    fun getSessionId(): String?

    fun onError(ex: Throwable)

    fun report(key: String?, info: String?)
}
