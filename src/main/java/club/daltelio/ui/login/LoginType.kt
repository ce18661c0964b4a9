/*
 * Login methods. fromName maps exactly the lowercase names "facebook", "google", "phone" and
 * "email"; any other text, including other casing, gives null.
 */
package club.daltelio.ui.login

enum class LoginType {
    FACEBOOK,
    GOOGLE,
    PHONE,
    EMAIL;

    companion object {
        fun fromName(name: String): LoginType? {
            return when(name) {
                "facebook" -> LoginType.FACEBOOK
                "google" -> LoginType.GOOGLE
                "phone" -> LoginType.PHONE
                "email" -> LoginType.EMAIL
                else -> null
            }
        }
    }
}
