/*
 * Builds a sign-up request body for phone or email. Each factory sets signUpType and fills only
 * its own fields, leaving the rest as empty strings.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

class SignUpParams {
    /**
     * Defaults to 0, which matches neither type constant, until a factory sets it.
     */
    @SerializedName("signupType")
    var signUpType: Int = 0
    var phoneNum: String = ""
    var phoneCode: String = ""
    /**
     * Neither factory sets authCode, so callers assign it after creation. It is sent as
     * verifyCode.
     */
    @SerializedName("verifyCode")
    var authCode: String = ""
    var emailAddr: String = ""
    @SerializedName("password")
    var passwd: String = ""

    companion object {
        const val TYPE_PHONE = 1
        const val TYPE_EMAIL = 2
        fun newPhone(phoneNum: String, phoneCode: String, password: String): SignUpParams {
            return SignUpParams().apply {
                this.signUpType = TYPE_PHONE
                this.phoneNum = phoneNum
                this.phoneCode = phoneCode
                this.passwd = password
            }
        }

        fun newEmail(emailAddr: String, emailPasswd: String): SignUpParams {
            return SignUpParams().apply {
                this.signUpType = TYPE_EMAIL
                this.emailAddr = emailAddr
                this.passwd = emailPasswd
            }
        }
    }
}
