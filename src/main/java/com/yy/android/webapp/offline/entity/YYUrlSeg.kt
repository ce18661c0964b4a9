/*
 * Holds the three pieces of a split local url as separately settable nullable strings.
 */
package com.yy.android.webapp.offline.entity

/**
 * A local url split at its first '?' or '#': url, the separator, and the part after it.
 */
class YYUrlSeg {
    var url: String? = null
    var sep: String? = null
    var urlSeg: String? = null
}
