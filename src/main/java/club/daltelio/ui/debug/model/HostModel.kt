/*
 * Mutable name and host pair, both nullable and null by default.
 */
package club.daltelio.ui.debug.model

data class HostModel(

        var name : String? = null,

        var host: String? = null
)
