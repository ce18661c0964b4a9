/*
 * Picks the flow the code check serves: login, sign-up or password reset.
 */
package club.daltelio.ui.login.verify

enum class Action {
    LOGIN,
    SIGNUP,
    FORGOT_PASSWORD
}
