package club.daltelio.ui.login.model

/**
 * Answer of sendCode: seconds until a new code may be sent, and seconds the account is frozen for.
 */
data class SendCode(
    val nextSendSecond: Int,
    val freezeSecond: Int
)
