/*
 * Declares a class with a private constructor and no members at all.
 */
package club.daltelio.baselibrary.yytacker

class YYTackerLogType private constructor()
