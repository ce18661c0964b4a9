/*
 * Immutable value saying whether handling is needed, with an optional integer pop list and an
 * optional push string.
 */
package club.daltelio.ui.web.model

import java.util.ArrayList

data class ActivityStackOperation(
    val needHandle: Boolean,
    val pop: ArrayList<Int>?,
    val push: String?
)
