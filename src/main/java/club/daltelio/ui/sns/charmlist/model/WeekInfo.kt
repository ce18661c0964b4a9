/*
 * Tags a week choice with an integer code matching the companion constants below.
 */
package club.daltelio.ui.sns.charmlist.model

/**
 * 周信息：本周、上周
 */
class WeekInfo constructor(
    /**
     * 类型：本周-[TYPE_THIS_WEEK]，上周-[TYPE_LAST_WEEK]
     */
    val type: Int) {

    companion object {
        const val TYPE_THIS_WEEK = 1
        const val TYPE_LAST_WEEK = 2
    }
}
