/*
 * Response envelope for the one-id request, of which ONEID reads only body.model.
 */
package com.yy.android.yytracker.business

import androidx.annotation.Keep

@Keep
class OneIdResp {
    var code: String? = ""
    var message: String? = ""
    var body: OneIdBody? = null
}
