package com.yy.android.webapp.jsbridge.basefunchandler.entity

/**
 * Params of the popTo function: go back delta pages, or to the page whose url matches urlPattern,
 * handing it data.
 */
class PopToParams {
    var delta: Int = 0
    var urlPattern: String? = null
    var data: Any? = null
}
