/*
 * Pairs a title with its content; both are required, immutable and never null.
 */
package club.daltelio.ui.sns.index.model

data class CharmWindow(
    val title: String,
    val content: String
)
