/*
 * Carries one required, non-null real URL string.
 */
package club.daltelio.ui.main.model

data class ShortLinkUrl(
        val realUrl: String
)
