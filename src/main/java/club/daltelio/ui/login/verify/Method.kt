/*
 * Picks whether the verification code goes to a phone or an email.
 */
package club.daltelio.ui.login.verify

enum class Method {
    PHONE,
    EMAIL
}
