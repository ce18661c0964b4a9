/*
 * Mutable data class of nullable integer height and width, with value-based equality.
 */
package club.daltelio.ui.web.model

data class Image(
    var height: Int?,
    var width: Int?
)
