/*
 * Holds a single resetToken string, with data-class equality and copy.
 */
package club.daltelio.ui.login.model

data class VerifyCodeResponse(val resetToken: String)
