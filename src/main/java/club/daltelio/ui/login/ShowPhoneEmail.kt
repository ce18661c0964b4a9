/*
 * Lets a login screen switch its phone and email pages from arguments. applyBundle calls each
 * setter only when its key is present, so an absent key or null args leaves the current state
 * unchanged.
 */
package club.daltelio.ui.login

import android.os.Bundle

interface ShowPhoneEmail {
    fun setPhonePageShown(visible: Boolean)
    fun setEmailPageShown(visible: Boolean)
    fun isPhonePageShown () : Boolean

    fun applyBundle(args: Bundle?) {
        args?.takeIf { it.containsKey("SHOW_PHONE_PAGE") }?.let {
            setPhonePageShown(it.getBoolean("SHOW_PHONE_PAGE", false))
        }

        args?.takeIf { it.containsKey("SHOW_EMAIL_PAGE") }?.let {
            setEmailPageShown(it.getBoolean("SHOW_EMAIL_PAGE", true))
        }
    }
}
