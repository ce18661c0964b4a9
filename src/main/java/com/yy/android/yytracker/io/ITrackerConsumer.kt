package com.yy.android.yytracker.io

import com.yy.android.yytracker.io.produce.db.TrackerLog

/**
 * @def: 生产和消费之间的纽带
 */
interface ITrackerConsumer {

    /**
     * 获取当前待消费的数量
     */
    val pendingCount: Int

    /**
     * 消费的行为
     */
    fun consume(pendingRecords: List<TrackerLog>, skipCheckPending: Boolean)

}
