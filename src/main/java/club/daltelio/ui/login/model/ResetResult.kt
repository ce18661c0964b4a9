/*
 * Nests a VerifyCodeResponse, which carries a reset token, in a field named reset.
 */
package club.daltelio.ui.login.model

class ResetResult(val reset: VerifyCodeResponse)
