package com.yy.android.yytracker

open class YYTrackerConfig {

    var enabled: Boolean = false
    var debug = false
    var extProxy: ExtProxy? = null
    var appId: String = ""
    var env: String = "prod"

    //默认5s，最小3s，最大15s
    var uploadIntervalMillis: Long = 5 * 1_000

    //最小3次，最大10次
    var retryCount: Int = 2
    val batchSize: Int = 30
    val logger: ITrackerLogger = TrackerLogger
}
