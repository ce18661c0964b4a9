/*
 * Fields of an SMS request under fixed JSON keys; sendMethod is 1 unless passed.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

class GetSmsRequestParams(
    @SerializedName("sendType") val sendType: Int,
    @SerializedName("phoneNum") val phoneNum: String,
    @SerializedName("phoneCode") val phoneCode: String,
    @SerializedName("sendMethod") val sendMethod: Int = 1
)
