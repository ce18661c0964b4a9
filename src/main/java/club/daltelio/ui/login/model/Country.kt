package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

/**
 * callingCode is read from JSON "phoneCode". registerDefault has no annotation, so its key is
 * "registerDefault".
 */
data class Country (
    @SerializedName("countryCode") val countryCode: String,
    @SerializedName("phoneLogin") val phoneLogin : Boolean,
    @SerializedName("emailLogin") val emailLogin : Boolean,
    @SerializedName("phoneSignup") val phoneSignup : Boolean,
    @SerializedName("emailSignup") val emailSignup : Boolean,
    @SerializedName("phoneCode") val callingCode : String,
    @SerializedName("voiceCode") val voiceCode : Boolean,
    @SerializedName("phoneLengthList") val phoneLengthList : ArrayList<Int>,
    val registerDefault: Int = 2
) {
    /**
     * For example, a callingCode of "44" gives "+44".
     */
    val formattedCallingCode: String
        get() = "+$callingCode"
}
