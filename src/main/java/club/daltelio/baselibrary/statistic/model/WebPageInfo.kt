package club.daltelio.baselibrary.statistic.model

/**
 * Web page info
 */
data class WebPageInfo(val path: String, val id: Int)
