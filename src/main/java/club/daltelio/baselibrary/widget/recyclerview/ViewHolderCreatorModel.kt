/*
 * Pairs a mutable type number with an optional, mutable data payload.
 */
package club.daltelio.baselibrary.widget.recyclerview

data class ViewHolderCreatorModel<T>(var type: Int, var data: T?)
