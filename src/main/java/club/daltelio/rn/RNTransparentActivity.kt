/*
 * RNActivity subclass with no members of its own, giving a separate activity type.
 */
package club.daltelio.rn

class RNTransparentActivity : RNActivity()
