/*
 * Declares the LoginRecentlyUserPopWindow class with no body, members or properties.
 */
package club.daltelio.ui.login.views

class LoginRecentlyUserPopWindow
