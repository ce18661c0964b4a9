/*
 * Network settings with defaults, open for subclasses to override; a null interceptor list,
 * listener factory or proxy means none is supplied.
 */
package com.yy.android.lib.net

import okhttp3.EventListener
import okhttp3.Interceptor

open class YYNetConfig {

    open fun getPrefix(): String = ""

    /**
     * Loopback address used unless a subclass supplies a base URL.
     */
    open fun getBaseUrl(): String = "http://127.0.0.1"

    /**
     * Not open, so subclasses cannot change this value.
     */
    fun getReadTimeout(): Long {
        return 10L
    }

    open fun getWriteTimeout(): Long {
        return 10L
    }

    open fun getMaxRetries(): Long {
        return 8L
    }

    open fun getLogTag(): String {
        return "network"
    }

    open fun getInterceptors(): List<Interceptor>? {
        return null
    }

    open fun getNetworkInterceptors(): List<Interceptor>? {
        return null
    }

    open fun getEventListenerFactory(): EventListener.Factory? {
        return null
    }

    open fun isLogEnabled(): Boolean {
        return false
    }

    open fun getExtProxy(): YYNetExtProxy? {
        return null
    }
}
