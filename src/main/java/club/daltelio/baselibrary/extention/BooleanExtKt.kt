/*
 * Subtypes of BooleanExt: the singleton Otherwise, typed with Nothing, and TransferData.
 */
package club.daltelio.baselibrary.extention

object Otherwise : BooleanExt<Nothing>()

class TransferData<out T : Any> : BooleanExt<T> {
    protected constructor()
}
