/*
 * Holds a login response: profile, existing-user flag, temporary token, message and code.
 */
package club.daltelio.ui.login.model

class LoginResult(
    val userProfileDTO: LoginData?,
    val fromExistUser: Boolean?,
    val tmpAuthorization: String?,
    val transMessage: String?,
    val transCode: Int?
) {}
