/*
 * Sealed base type, covariant in T, with no members of its own.
 */
package club.daltelio.baselibrary.extention

sealed class BooleanExt<out T : Any>
