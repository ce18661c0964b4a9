/*
 * Periodic cleanup task that starts 30 s after being driven and repeats every 30 s. Each run only
 * posts the deletion to TrackSchedulers.singleThreadScheduler, the same scheduler TrackerProducer
 * uses for inserts, so the driver's thread is released at once.
 */
package com.yy.android.yytracker.io.produce

import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.io.TrackDriveStrategy
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerDB
import java.util.concurrent.TimeUnit

/**
 * 删除过期的
 */
class DeleteAgesStrategy: TrackDriveStrategy {
    override fun run() {
        if (YYTracker.instance.config().debug) {
            YYTracker.instance.getLogger().log("ready to delete ages uploaded logs")
        }

        TrackSchedulers.singleThreadScheduler.scheduleDirect {
            deleteOldLogs()
        }
    }

    override val delayMillis: Long get() = DELAY_MILLIS

    override val periodMillis: Long get() = PERIOD_MILLIS

    override val isActive: Boolean get() = true

    private companion object {
        // 间隔时间
        private const val PERIOD_MILLIS = 30000L
        // 启动后延时执行任务的时间 ms
        private const val DELAY_MILLIS = 30000L

        /**
         * 删除超过 48小时的日志（调试模式下为 5 天）
         */
        private fun deleteOldLogs() {
            // Cutoff example: outside debug it is now minus 172,800,000 ms. Each pass deletes at
            // most 200 uploaded rows older than that, oldest first.
            val expiredTime = System.currentTimeMillis() -
                    (if (YYTracker.instance.config().debug) TimeUnit.DAYS.toMillis(5)
                    else TimeUnit.DAYS.toMillis(2))
            TrackerDB.database.logDao().deleteExpired(expiredTime, 200)
        }
    }
}
