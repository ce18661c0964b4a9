/*
 * Mutable pair of an optional integer switch and an optional cid string, both null by default.
 */
package club.daltelio.ui.web.model

class CidData(
    var switch: Int? = null,
    var cid: String? = null
)
