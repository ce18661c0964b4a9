/*
 * Describes one web app entry, with its version, build code, dek and fallback URL, and tells
 * whether the entry is usable and whether it is a mini app.
 */
package com.yy.android.webapp.offline.entity

import android.text.TextUtils

import androidx.annotation.Keep

@Keep
class MXWebAppEntity {
    var id: String? = ""
    var version: String? = ""
    var buildCode: Int = 0
    var requiredVersion: String? = ""
    var dek: String? = ""
    var fallbackUrl: String? = ""
    var appType: String? = ""
    var _builtIn: Boolean = false //是否为内置资源

    val isMiniApp: Boolean
        get() = TextUtils.equals("mini", appType)

    /**
     * An entry is valid only when id, version and dek are all non-empty; the other fields are not
     * checked.
     */
    fun isValid(): Boolean {
        return !TextUtils.isEmpty(id)
                && !TextUtils.isEmpty(version)
                && !TextUtils.isEmpty(dek)
    }

}
