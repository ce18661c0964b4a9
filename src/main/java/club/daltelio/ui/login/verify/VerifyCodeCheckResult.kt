/*
 * Holds a check outcome: a success flag and an optional code and message.
 */
package club.daltelio.ui.login.verify

class VerifyCodeCheckResult(
    val success: Boolean,
    val code: Int? = null,
    val message: String? = null
)
