/*
 * Launches ForgotPasswordActivity with the method and contact extras that the presenter's
 * parseIntent reads back.
 */
package club.daltelio.ui.login.confirmaccount

import android.content.Context
import android.content.Intent
import club.daltelio.ui.login.verify.Method

fun start(
    context: Context,
    method: Method,
    phoneCode: String?,
    phoneNum: String?,
    email: String?
) {
    context.startActivity(Intent(context, ForgotPasswordActivity::class.java).apply {
        putExtra("KEY_METHOD", method)
        // Null values are left out, so the activity then reads null for those keys.
        phoneCode?.let { putExtra("KEY_PHONE_CODE", it) }
        phoneNum?.let { putExtra("KEY_PHONE_NUM", it) }
        email?.let { putExtra("KEY_EMAIL", it) }
    })
}
