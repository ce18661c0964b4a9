/*
 * Describes one country's login and signup switches and phone rules, with the JSON key phoneCode
 * read into callingCode.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

data class Country (
    @SerializedName("countryCode") var countryCode: String = "",
    @SerializedName("phoneLogin") val phoneLogin : Boolean = true,
    @SerializedName("emailLogin") val emailLogin : Boolean = true,
    @SerializedName("phoneSignup") val phoneSignup : Boolean = true,
    @SerializedName("emailSignup") val emailSignup : Boolean = true,
    @SerializedName("phoneCode") val callingCode : String = "",
    @SerializedName("voiceCode") val voiceCode : Boolean = false,
    @SerializedName("phoneLengthList") val phoneLengthList : ArrayList<Int> = ArrayList(),
    val registerDefault: Int = 2
) {
    /**
     * Computed on every read: a callingCode of "44" gives "+44".
     */
    val formattedCallingCode: String
        get() = "+$callingCode"
}
