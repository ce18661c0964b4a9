/*
 * Immutable popup record: id, image URL and dimensions, and jump URL.
 */
package club.daltelio.ui.main.model

data class ActivityWindow(val popId: Int, val imageUrl: String, val imageWidth: Int, val imageHeight: Int, val jumpUrl: String)
