/*
 * Event carrying the message shown when a sign-up result arrives.
 */
package club.daltelio.ui.login.setpassword

class SignUpEvent(code: Int, val message: String)
