/*
 * Reloads un-uploaded logs from the database and puts them back at the front of the consumer's
 * queue. The query runs on the single-thread scheduler and the filtering on the thread pool. Rows
 * whose id is already pending or uploading are dropped before requeueing. The result goes through
 * consume with front set to true, so TrackerConsumer also starts an immediate upload pass.
 */
package com.yy.android.yytracker.io.consume

import android.text.TextUtils
import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.io.TrackDriveStrategy
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerDB
import com.yy.android.yytracker.io.produce.db.TrackerLog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.io.IOException

/**
 * 从本地数据中读取尚未被上传的日志数据并且[requeueLogs]，重新塞入日志消费者的队列
 */
class FetchLocalStrategy(private val consumer: TrackerConsumer) : TrackDriveStrategy {

    override fun run() {
        // Skips the whole fetch when the tracker's consumer already holds 100 or more pending
        // logs, so database rows are not pushed into a full queue.
        if (YYTracker.instance.getConsumer().pendingCount >= TrackerConsumer.MAX_PENDING_CAPACITY) {
            return
        }
        if (YYTracker.instance.config().debug) {
            YYTracker.instance.getLogger().log("ready to fetch local unupload logs")
        }
        Observable.create(ObservableOnSubscribe<List<TrackerLog>> { emitter ->
            val logs = TrackerDB.database.logDao().queryPending(25)
            if (logs != null) {
                emitter.onNext(logs)
                emitter.onComplete()
            } else {
                emitter.onError(IOException("queryUnUploadLogs failed!"))
            }
        }).subscribeOn(TrackSchedulers.singleThreadScheduler)
            .observeOn(TrackSchedulers.threadPoolScheduler)
            .map { localList ->
                val retList: ArrayList<TrackerLog> = ArrayList()
                // Copies the pending list, then the uploading one, so the comparison below runs
                // over a stable snapshot while other threads add or take logs.
                val pending: List<TrackerLog> = ArrayList(consumer.getPendingLogs()) + consumer.uploadingLogs
                // Drops database rows whose id is already pending or uploading, so the same log is
                // not queued twice before its uploaded flag is saved.
                for (log in localList) {
                    var isContain = false
                    for (pendingLog in pending) {
                        // TextUtils.equals also counts two null ids as equal. Example: local ids
                        // A, B, C with B already pending gives retList A, C.
                        if (TextUtils.equals(pendingLog.id, log.id)) {
                            isContain = true
                            break
                        }
                    }
                    if (!isContain) retList.add(log)
                }
                // When every row is already queued, an empty list is still emitted and passed to
                // consume.
                retList
            }.safeSubscribe(object : ValueObserver<List<TrackerLog>?>() {
                override fun doOnNext(value: List<TrackerLog>?) {
                    if (value != null) {
                        if (YYTracker.instance.config().debug) {
                            YYTracker.instance.getLogger().log("fetch local unupload logs success, local unupload logs size = " + value.size)
                        }
                        // Requeued logs go to the head of the pending list, ahead of logs produced
                        // since.
                        requeueLogs(value)
                    } else {
                        if (YYTracker.instance.config().debug) {
                            YYTracker.instance.getLogger().log("fetch local unupload logs failed")
                        }
                    }
                }
            })
    }

    /**
     * Always true; this getter has no condition that switches the strategy off.
     */
    override val isActive: Boolean
        get() = true

    /**
     * 将从本地业务模块中读取到的日志数据塞入消费者管理
     *
     * @param list
     */
    private fun requeueLogs(list: List<TrackerLog>) {
        // front = true inserts at index 0 and makes insertLogs run the upload strategy at once,
        // without the cooldown check.
        consumer.consume(list, true)
    }

    /**
     * Fixed values in milliseconds, unlike LoopUploadStrategy, which reads its timing from config.
     */
    override val delayMillis: Long
        get() = 20000L
    override val periodMillis: Long
        get() = 30000L
}
