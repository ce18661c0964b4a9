/*
 * Mutable data class holding an optional tag and msg, both null unless given.
 */
package club.daltelio.ui.web.model

data class SupportDada(
    var tag: String? = null,
    var msg: String? = null
)
