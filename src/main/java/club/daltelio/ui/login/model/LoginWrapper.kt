/*
 * Nests a LoginResult in a single field named login, matching the response's shape.
 */
package club.daltelio.ui.login.model

class LoginWrapper(val login: LoginResult)
