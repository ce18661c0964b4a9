/*
 * Carries a validated password and its non-sign-up action onto the bus.
 */
package club.daltelio.ui.login.setpassword

import club.daltelio.ui.login.verify.Action

class SetPasswordEvent(val password: String, val action: Action)
