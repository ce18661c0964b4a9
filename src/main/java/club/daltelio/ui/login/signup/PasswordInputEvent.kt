/*
 * Event pairing a verify Action with an entered password that may be null.
 */
package club.daltelio.ui.login.signup

import club.daltelio.ui.login.verify.Action

class PasswordInputEvent(val action: Action, val password: String?)
