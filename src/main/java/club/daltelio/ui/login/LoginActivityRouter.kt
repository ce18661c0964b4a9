/*
 * Copies router extras from a Bundle into LoginActivity's @RouterParam fields, mapping login_type,
 * account_avatar, account_name, redirect and phone_code to their fields. A null bundle leaves
 * every field at its default, and a missing key leaves that field untouched.
 */
package club.daltelio.ui.login

import android.os.Bundle

import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `LoginActivity$$Router`<T : LoginActivity>() : IRouter<T> {
    override fun bind(activity: T, intent: Bundle?) {
        if (intent == null) return
        // Keys are bound independently. A value that fails the cast is printed and
        // skipped, leaving that field's default while the other keys still bind.
        if (intent.containsKey("account_avatar")) {
            try {
                val value = intent.get("account_avatar")
                RouterManager.castTo<Any?>(value)
                // The cast to String throws when the value is null or not a String, so the catch
                // keeps the field's previous value.
                activity.accountAvatar = value as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (intent.containsKey("account_name")) {
            try {
                val value = intent.get("account_name")
                RouterManager.castTo<Any?>(value)
                activity.accountName = value as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (intent.containsKey("login_type")) {
            try {
                val value = intent.get("login_type")
                RouterManager.castTo<Any?>(value)
                // Only this key casts to String?, so a null value stored under login_type clears
                // loginTypeName instead of failing.
                activity.loginTypeName = value as String?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (intent.containsKey("redirect")) {
            try {
                val value = intent.get("redirect")
                RouterManager.castTo<Any?>(value)
                activity.redirect = value as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (intent.containsKey("phone_code")) {
            try {
                val value = intent.get("phone_code")
                RouterManager.castTo<Any?>(value)
                activity.phoneCode = value as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
