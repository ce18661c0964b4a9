/*
 * Declares a type that cannot be instantiated and has no members.
 */
package club.daltelio.baselibrary.yytacker

class YYTackerEventType private constructor()
