package club.daltelio.baselibrary.statistic.constants

/**
 * Statistic common constants
 */
class StatCommonConstants {
    /**
     * The empty companion object lets extension properties be declared on StatCommonConstants and
     * called on the class name.
     */
    companion object
}
