/*
 * JSON model grouping URD paths under one action name, such as blockBox.
 */
package com.normenia.android.mxcore.urd.parse

import androidx.annotation.Keep

@Keep
class MXUrdAction {
    var action: String? = ""
    var paths: ArrayList<MXUrdPath>? = null
}
