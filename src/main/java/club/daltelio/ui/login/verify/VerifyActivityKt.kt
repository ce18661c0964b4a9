/*
 * Builds and starts the VerifyActivity intent. The extra keys must match those handleRouterIntent
 * reads. action and method are always put, as Serializable enums.
 */
package club.daltelio.ui.login.verify

import android.content.Context
import android.content.Intent

fun createIntent(
    context: Context,
    action: Action,
    method: Method,
    recentUser: Boolean,
    phoneCode: String?,
    phoneNum: String?,
    email: String?,
    password: String?
): Intent {
    return Intent(context, VerifyActivity::class.java).apply {
        putExtra("KEY_ACTION", action)
        putExtra("KEY_METHOD", method)
        putExtra("KEY_RECENT_USER", recentUser)
        // Null values are left out, so the activity reads them back as null.
        phoneCode?.let { putExtra("KEY_PHONE_CODE", it) }
        phoneNum?.let { putExtra("KEY_PHONE_NUM", it) }
        email?.let { putExtra("KEY_EMAIL", it) }
        password?.let { putExtra("KEY_PASSWORD", it) }
    }
}

fun start(
    context: Context, action: Action, method: Method, recentUser: Boolean = false, phoneCode: String? = null,
    phoneNum: String? = null, email: String? = null, password: String? = null
) {
    context.startActivity(createIntent(context, action, method, recentUser, phoneCode, phoneNum, email, password))
}
