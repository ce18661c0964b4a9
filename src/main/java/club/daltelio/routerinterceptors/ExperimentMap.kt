/*
 * Experiment record parsed from JSON, and @Keep stops shrinkers from renaming its fields.
 */
package club.daltelio.routerinterceptors

import androidx.annotation.Keep

@Keep
data class ExperimentMap(
    var xpath: String?,
    var xid: String?,
    var xvar: String?,
    var xname: String
)
