package club.daltelio.ui.selectcity.model

/**
 * Wraps a single index character as a string.
 */
data class Indexer(val char: String)
