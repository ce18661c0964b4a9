/*
 * Mutable data class holding dur and size as nullable strings rather than numbers.
 */
package club.daltelio.ui.web.model

data class Video(
    var dur: String?,
    var size: String?
)
