/*
 * Immutable value of nullable enable, link and md5 strings, with data-class equality and copy.
 */
package club.daltelio.ui.web.model

data class Fetch(
    val enable: String?,
    val link: String?,
    val md5: String?
)
