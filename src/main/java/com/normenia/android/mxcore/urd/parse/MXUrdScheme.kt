/*
 * JSON model for one scheme entry holding its list of actions.
 */
package com.normenia.android.mxcore.urd.parse

import androidx.annotation.Keep

@Keep
class MXUrdScheme {
    var scheme: String? = ""
    var data: ArrayList<MXUrdAction>? = null
}
