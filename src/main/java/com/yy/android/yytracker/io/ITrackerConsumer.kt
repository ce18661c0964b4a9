package com.yy.android.yytracker.io

import com.yy.android.yytracker.io.produce.db.TrackerLog

/**
 * @def: 生产和消费之间的纽带
 */
interface ITrackerConsumer {

    /**
     * 获取当前待消费的数量
     */
    fun getPendingCount(): Int

    /**
     * 消费的行为
     */
    fun consume(pendingRecords: MutableList<TrackerLog>, skipCheckPending: Boolean)

}
