/*
 * Event carrying a message that is shown when setting the password fails.
 */
package club.daltelio.ui.login.setpassword

class PasswordSetFailedEvent(code: Int, val message: String)
