/*
 * Carries an entered code with its action; extra is a bare parameter and is not stored.
 */
package club.daltelio.ui.login.verify

class VerifyCodeInputEvent(
    val code: String,
    val action: Action,
    extra: String?
)
