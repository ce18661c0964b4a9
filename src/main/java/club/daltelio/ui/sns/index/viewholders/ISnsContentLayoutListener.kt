/*
 * Single callback for the like requests raised by a note's content area.
 */
package club.daltelio.ui.sns.index.viewholders

/**
 * Told when a note's content area asks for a like (a double tap sends true).
 */
interface ISnsContentLayoutListener {
    fun onLikeBtnClicked(like: Boolean)
}
