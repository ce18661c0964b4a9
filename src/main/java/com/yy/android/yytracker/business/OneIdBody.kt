/*
 * Payload of the one-id response, whose model field ONEID reads as the new id.
 */
package com.yy.android.yytracker.business

import androidx.annotation.Keep

@Keep
class OneIdBody {
    var model: String? = ""
}
