/*
 * Nests a LoginResult in a single field named signUp, matching the response's shape.
 */
package club.daltelio.ui.login.model

class SignUpWrapper(val signUp: LoginResult)
