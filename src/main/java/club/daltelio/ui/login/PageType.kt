/*
 * Page kinds, each carrying its lowercase string form in type.
 */
package club.daltelio.ui.login

enum class PageType(val type: String) {
    LOGIN("login"),
    SIGN_UP("sign_up"),
    INDEX("index"),
    RECENT_LOGIN("recent_login")
}
