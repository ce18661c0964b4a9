/*
 * An empty class whose only member is an empty companion object.
 */
package club.daltelio.baselibrary.yytacker.constants

class YYTackerCommonConstants {

    companion object
}
