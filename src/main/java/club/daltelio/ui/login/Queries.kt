/*
 * Builds GraphQL request text for captcha, verification codes, sign-up, account checks, login,
 * password reset and logout by filling parameters into templates. String fields pass through
 * quote. Type-like fields such as sendType or loginType are inserted raw through string
 * interpolation. Several selections spread userProfileFragment, which none of these strings
 * defines.
 */
package club.daltelio.ui.login

import club.daltelio.ui.login.model.CheckAccountParams
import club.daltelio.ui.login.model.SignUpParams

// Writes a value as a quoted GraphQL string literal
private fun quote(value: Any?): String {
    // toString on a null value gives "null", so a missing field is sent as the quoted text "null",
    // not as a GraphQL null.
    val sb = StringBuilder("\"")
    for (c in value.toString()) {
        when {
            c == '"' -> sb.append("\\\"")
            c == '\\' -> sb.append("\\\\")
            c == '\n' -> sb.append("\\n")
            c == '\r' -> sb.append("\\r")
            c == '\t' -> sb.append("\\t")
            c < ' ' -> sb.append(String.format("\\u%04x", c.toInt()))
            else -> sb.append(c)
        }
    }
    return sb.append('"').toString()
}

/**
 * Fixed query that takes no parameters.
 */
val getCaptchaQuery = """{
  captcha(captchaBizType:1){
    rawImage
    expireSec
    key
  }
}"""

/**
 * sendType and sendMethod go in unquoted, so their toString must already be valid GraphQL, such as
 * a number. A missing key yields the bare word null. trimIndent strips the shared indentation and
 * the blank first and last lines.
 */
fun getSendCodeMutation(params: Map<String, Any?>): String {
    return """
        {
          sendCode(
            sendType: ${params["sendType"]},
            sendMethod: ${params["sendMethod"]},
            phoneCode: ${quote(params["phoneCode"])},
            phoneNum: ${quote(params["phoneNum"])},
            email: ${quote(params["email"])}
          ){
            freezeSecond
            nextSendSecond
          }
        }
    """.trimIndent()
}

/**
 * verifyCode is always sent as an empty string. signUpType is inserted unquoted.
 */
fun getSignUpMutation(params: SignUpParams): String {
    return """
        {
         signUp(
            signupType: ${params.signUpType},
            phoneNum: ${quote(params.phoneNum)},
            phoneCode: ${quote(params.phoneCode)},
            verifyCode: "",
            emailAddr: ${quote(params.emailAddr)},
            password: ${quote(params.passwd)}
        ){
            fromExistUser
            userProfileDTO{
              ...userProfileFragment
            }
        }

        }
    """.trimIndent()
}

/**
 * resetPasswordType goes in unquoted. The selected resetToken is the value
 * getResetPasswordMutation reads under the key resetToken.
 */
fun getResetMutation(params: Map<String, Any?>): String {
    return """
    {
      reset(
        resetPasswordType: ${params["resetPasswordType"]},
        verifyCode: ${quote(params["verifyCode"])},
        phoneNum: ${quote(params["phoneNum"])},
        phoneCode: ${quote(params["phoneCode"])},
        email: ${quote(params["email"])}
      ){

        resetToken

        expireTime

      }

    }
""".trimIndent()
}

/**
 * accountType and bizType are inserted unquoted; the other three fields are quoted.
 */
fun getCheckAccountMutation(params: CheckAccountParams): String {
    return """
        {
         checkAccount(
            accountType: ${params.accountType},
            bizType: ${params.bizType},
            phoneCode: ${quote(params.phoneCode)},
            phoneNum: ${quote(params.phoneNum)},
            emailAddr: ${quote(params.emailAddr)}
          ){
            checked
          }
        }
    """.trimIndent()
}

/**
 * Every argument is always present in the request. Fields that the chosen loginType does not use
 * still arrive as quoted text, "null" when absent, rather than being left out.
 */
fun getLoginMutation(params: Map<String, Any?>): String {
    return """
        {
          login(
            loginType:${params["loginType"]},
            phoneNum:${quote(params["phoneNum"])},
            phoneCode:${quote(params["phoneCode"])},
            verifyCode:${quote(params["verifyCode"])},
            password:${quote(params["password"])},
            emailAddr: ${quote(params["emailAddr"])},
            thirdAccessToken: ${quote(params["thirdAccessToken"])},
            captchaKey: ${quote(params["captchaKey"])},
            captchaCode: ${quote(params["captchaCode"])}
          ){
          userProfileDTO{
              ...userProfileFragment
            }
          tmpAuthorization
          transMessage
          transCode
          }

        }
    """.trimIndent()
}

fun getResetPasswordMutation(params: Map<String, Any?>): String {
    return """
        {
          resetPassword(
        resetToken:${quote(params["resetToken"])},
            password:${quote(params["password"])}
          ){

            userProfileDTO{

              ...userProfileFragment

            }

          }

        }
    """.trimIndent()
}

/**
 * Constant text, rebuilt as a new string on each call.
 */
fun getLogoutMutation(): String {
    return """{
  logout{
    userProfileDTO{
      ...userProfileFragment
    }
  }
}"""
}
