/*
 * Nests a SendCode value in a single field named sendCode, with data-class equality.
 */
package club.daltelio.ui.login.model

data class SendCodeResult(val sendCode: SendCode)
