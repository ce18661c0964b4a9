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

    // pending logs at which the consumer uploads at once
    var uploadThreshold: Int = 10
    var isDebugPanelEnabled = false
    var isCfLogEnabled = false

    // the host reports the user's privacy consent as versionCode: 1 accepted, 0 declined, -1 not asked
    val isPrivacyAllowed: Boolean
        get() = extProxy?.versionCode == 1
}
