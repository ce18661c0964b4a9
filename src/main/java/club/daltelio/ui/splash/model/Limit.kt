/*
 * Groups a length with two long durations; no serialization annotations apply.
 */
package club.daltelio.ui.splash.model

data class Limit(val length: Int,
                 val duration: Long,
                 val ondeidDuration: Long
)
