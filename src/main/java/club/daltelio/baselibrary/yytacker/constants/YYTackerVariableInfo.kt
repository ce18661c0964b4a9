/*
 * A deprecated class with no members and no body.
 */
package club.daltelio.baselibrary.yytacker.constants

@Deprecated("")
class YYTackerVariableInfo
