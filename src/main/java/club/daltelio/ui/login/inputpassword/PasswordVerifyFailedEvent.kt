/*
 * Reports a failed password attempt with a code and text to show.
 */
package club.daltelio.ui.login.inputpassword

class PasswordVerifyFailedEvent(val code: Int, val message: String)
