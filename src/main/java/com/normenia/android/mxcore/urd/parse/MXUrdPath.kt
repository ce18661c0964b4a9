/*
 * One routing entry. Relative entries match by substring, and ordering by urlPattern length lets
 * the parser prefer the shortest candidate.
 */
package com.normenia.android.mxcore.urd.parse

import android.text.TextUtils
import androidx.annotation.Keep

@Keep
class MXUrdPath : Comparable<MXUrdPath> {
    var path: String? = ""
    var urlPattern: String? = ""
    var desc: String? = ""
    var id: String? = ""
    var relative = 0
    var _action: String? = ""

    /**
     * Only the value 1 counts as relative.
     */
    fun _isRelative(): Boolean {
        return relative == 1
    }

    override fun compareTo(other: MXUrdPath): Int {
        // Null and empty patterns both count as length 0.
        val len1 = if (TextUtils.isEmpty(this.urlPattern)) 0 else this.urlPattern!!.length
        val len2 = if (TextUtils.isEmpty(other.urlPattern)) 0 else other.urlPattern!!.length
        return len1.compareTo(len2)
    }
}
