/*
 * Turns each produce call into a TrackerLog, hands it straight to the consumer, and batches
 * storable logs into the database. The caller's thread only posts work to threadPoolScheduler.
 * There, the synchronized recordLog builds the log, calls consume, then buffers it. A flush copies
 * the buffer and posts the insert to singleThreadScheduler. Constructing a producer also registers
 * the DeleteAgesStrategy cleanup with the driver.
 */
package com.yy.android.yytracker.io.produce

import android.text.TextUtils
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.io.ITrackerProducer
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerDB
import com.yy.android.yytracker.io.produce.db.TrackerLog
import com.yy.android.yytracker.io.produce.db.TrackerLogFactory
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class TrackerProducer : ITrackerProducer {
    private val pendingLogs = CopyOnWriteArrayList<TrackerLog>()
    /**
     * Starts at 0, so the first storable log always flushes at once, because now minus 0 exceeds
     * 3000 ms.
     */
    private val lastFlushTime = AtomicLong(0)

    companion object {
        private const val BATCH_SIZE = 5               // 积攒 5 条再写库
        private const val FLUSH_INTERVAL = 3_000L     // 或者超过 3 秒也写库
    }

    init {
        // 启动清理旧日志定时器
        YYTracker.instance.getDriver().drive(DeleteAgesStrategy())
    }

    override fun produce(
        channel: String,
        content: String,
        extras: ArrayList<String>?,
        forceReport: Boolean,
        isImportant: Boolean
    ) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(content)) return

        TrackSchedulers.threadPoolScheduler.scheduleDirect {
            // isImportant becomes TrackerLogFactory.createLog's isOnlineLog. A log with
            // isImportant false therefore gets the "-om" id suffix: it is still consumed, but
            // isValid keeps it out of the buffer and the database.
            recordLog(channel, content, extras, forceReport, isImportant)
        }
    }

    @Synchronized
    private fun recordLog(
        logName: String,
        logValue: String,
        extras: ArrayList<String>?,
        forceReport: Boolean,
        isImportant: Boolean
    ) {
        // 1. 创建日志对象
        val newLog = createLog(logName, logValue, extras, isImportant)

        // 2. 通知消费者（上报）
        YYTracker.instance.getConsumer().consume(mutableListOf(newLog), forceReport)

        // 3. 缓存日志，并根据条件决定是否写入数据库
        bufferAndFlush(newLog)
    }

    private fun createLog(
        logName: String,
        logValue: String,
        extras: ArrayList<String>?,
        isImportant: Boolean
    ): TrackerLog {
        val newLog = TrackerLogFactory.createLog(isImportant)
        newLog.module = logName
        newLog.content = logValue

        // Only the first five extras map to extra1 through extra5; indices from 5 on are dropped.
        extras?.forEachIndexed { index, value ->
            when (index) {
                0 -> newLog.extra1 = value
                1 -> newLog.extra2 = value
                2 -> newLog.extra3 = value
                3 -> newLog.extra4 = value
                4 -> newLog.extra5 = value
            }
        }
        return newLog
    }

    private fun bufferAndFlush(log: TrackerLog) {
        if (TrackerLogFactory.isValid(log)) {
            pendingLogs.add(log)
        }

        val now = System.currentTimeMillis()
        val lastFlush = lastFlushTime.get()
        // The interval is checked only when a new log arrives. Example: four storable logs within
        // 3 s of a flush stay pending, and the fifth reaches BATCH_SIZE and flushes all five.
        val exceedInterval = (now - lastFlush) > FLUSH_INTERVAL && pendingLogs.isNotEmpty()
        val exceedSize = pendingLogs.size >= BATCH_SIZE

        if (exceedInterval || exceedSize) {
            // Copying before clearing gives the insert a list that later additions cannot change.
            // Because recordLog is synchronized, two flushes cannot take the same logs.
            val logsToFlush = ArrayList(pendingLogs)
            if (logsToFlush.isNotEmpty()) {
                pendingLogs.clear()
                flushToDatabase(logsToFlush)
                lastFlushTime.set(System.currentTimeMillis())
            }
        }
    }

    private fun flushToDatabase(logs: List<TrackerLog>) {
        if (logs.isEmpty()) return

        TrackSchedulers.singleThreadScheduler.scheduleDirect {
            if (YYTracker.instance.config().debug) {
                YYTracker.instance.getLogger().log("insert logs in DB, logs num = ${logs.size}")
            }
            TrackerDB.database.logDao().insert(logs)
        }
    }
}
