/*
 * Pairs a captcha key with its image, carried as a string.
 */
package club.daltelio.ui.login.model

data class Captcha (
    val key: String,
    val rawImage: String
)
