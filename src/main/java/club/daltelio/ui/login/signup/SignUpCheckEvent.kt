/*
 * Empty event that SignUpPresenter posts on RxBus when a new account's sign-up succeeds.
 */
package club.daltelio.ui.login.signup

class SignUpCheckEvent
