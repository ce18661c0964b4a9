/*
 * Holds a parsed manifest record and derives from it a fallback URL with one trailing slash
 * removed, plus a mini-app flag.
 */
package com.yy.android.webapp.offline.entity

import android.text.TextUtils

import androidx.annotation.Keep

@Keep
class MXDekManifestEntity {
    val id: String? = ""
    val version: String? = ""
    var buildCode: Int? = 0
    var fallbackUrl: String? = ""
    var appType: String? = ""
    val safeFallbackUrl: String
        get() {
            var fallbackUrl = ""
            // A null, empty or one-character value gives an empty string; otherwise only one
            // trailing slash is cut, so "a/b/" becomes "a/b" and "a/b//" becomes "a/b/".
            if (!TextUtils.isEmpty(this.fallbackUrl) && this.fallbackUrl!!.length != 1) {
                fallbackUrl = if (this.fallbackUrl!!.endsWith("/")) {
                    this.fallbackUrl!!.substring(0, this.fallbackUrl!!.length - 1)
                } else {
                    this.fallbackUrl!!
                }
            }
            return fallbackUrl
        }

    val isMiniApp: Boolean
        get() = TextUtils.equals("mini", appType)
}
