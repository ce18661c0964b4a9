/*
 * Builds an intent for InputPasswordActivity with the extra keys its handleRouterIntent reads, and
 * starts it from the given context.
 */
@file:JvmName("InputPasswordActivityKt")

package club.daltelio.ui.login.inputpassword

import android.content.Context
import android.content.Intent

import club.daltelio.ui.login.verify.Method

fun startInputPasswordActivity(
    context: Context,
    method: Method,
    recentUser: Boolean = false,
    phoneCode: String? = null,
    phoneNumber: String? = null,
    email: String? = null
) {
    val intent = Intent(context, InputPasswordActivity::class.java)
    intent.putExtra("KEY_METHOD", method)
    // Null contact values are left out, so the activity reads them back as null.
    phoneCode?.let { intent.putExtra("KEY_PHONE_CODE", it) }
    phoneNumber?.let { intent.putExtra("KEY_PHONE_NUM", it) }
    email?.let { intent.putExtra("KEY_EMAIL", it) }
    intent.putExtra("KEY_RECENT_USER", recentUser)
    context.startActivity(intent)
}
