/*
 * Immutable pairing of a non-null url string with its TraceInfo, compared by value.
 */
package club.daltelio.ui.web.model

import club.daltelio.baselibrary.model.TraceInfo

data class WebPageTraceInfo(
    val url: String,
    val traceInfo: TraceInfo
)
