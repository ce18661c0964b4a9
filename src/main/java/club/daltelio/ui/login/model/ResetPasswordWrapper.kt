/*
 * Nests a LoginResult in a single field named resetPassword, matching the response's shape.
 */
package club.daltelio.ui.login.model

class ResetPasswordWrapper(val resetPassword: LoginResult)
