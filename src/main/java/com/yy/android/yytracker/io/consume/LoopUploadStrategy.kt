/*
 * Drains a batch of pending logs from TrackerConsumer and uploads it grouped by module.
 * takePending moves the batch into uploadingLogs, and each log then leaves that list in one of
 * three ways. It is dropped if it has no module, returned to the pending front on failure or
 * unknown module, or removed after a successful upload once its uploaded flag is saved. Upload
 * callbacks may arrive later on other threads, so one run can leave several groups in flight.
 */
package com.yy.android.yytracker.io.consume

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.yy.android.library.kit.util.kotlinext.toJsonString
import com.yy.android.yytracker.YYTrackUploadCallback
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.io.TrackDriveStrategy
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerDB
import com.yy.android.yytracker.io.produce.db.TrackerLog
import com.yy.android.yytracker.io.produce.db.TrackerLogFactory

class LoopUploadStrategy internal constructor(private val consumer: TrackerConsumer) : TrackDriveStrategy {
    override val isActive: Boolean
        get() = true

    /**
     * 尝试获取消费者中尚未上传的日志并且分组处理
     */
    private fun uploadPending() {
        if (YYTracker.instance.config().debug) {
            YYTracker.instance.getLogger().log("ready to upload logs, pending size = " + consumer.getPendingLogs().size)
        }
        val batchSize = YYTracker.instance.config().batchSize
        // Clamps the configured batch size to [5, 30]: 50 becomes 30, 2 becomes 5, 12 stays 12.
        val kMaxBatchSize = if (batchSize > 30) 30 else if (batchSize < 5) 5 else batchSize
        val logs =
            consumer.takePending(kMaxBatchSize) //当前batchSize取值范围为[5,30]
        if (YYTracker.instance.config().debug) {
            YYTracker.instance.getLogger().log("try upload logs, logs size = " + logs.size + ", pending size = " + consumer.getPendingLogs().size)
        }
        if (logs.isNotEmpty()) {
            // ArrayMap keyed by module name; each log is appended to its module's list in the
            // order takePending returned it.
            val groups = ArrayMap<String, ArrayList<TrackerLog>?>()
            for (log in logs) {
                // Logs with a null or empty module are taken out of uploadingLogs and never
                // returned to pending, so they leave the in-memory queue without being uploaded.
                if (!TextUtils.isEmpty(log.module)) {
                    var groups_list = groups[log.module]
                    if (groups_list == null) {
                        groups_list = ArrayList()
                    }
                    groups_list.add(log)
                    groups[log.module] = groups_list
                } else consumer.uploadingLogs.remove(log)
            }
            if (!groups.isEmpty()) realUpload(groups)
        }
    }

    /**
     * 按照模块分组后上传
     *
     * @param pendingMap
     */
    private fun realUpload(pendingMap: ArrayMap<String, ArrayList<TrackerLog>?>) {
        // Each module's list is uploaded independently, so one module can succeed while another is
        // returned to pending.
        for (moduleName in pendingMap.keys) {
            val list = pendingMap[moduleName]
            if (list == null || list.isEmpty()) {
                continue
            }
            // A module name with no registered module sends the list straight back to the front of
            // pending; it is retried on a later run.
            val module = YYTracker.instance.getModule(moduleName)
            if (module != null) {
                if (YYTracker.instance.config().debug) {
                    YYTracker.instance.getLogger().log(
                        "upload logs now, module = " + moduleName
                                + " logs = " + list.toJsonString()
                    )
                }
                module.upload(list, object : YYTrackUploadCallback {
                    override fun onUploadResult(success: Boolean, uploadedLogs: ArrayList<TrackerLog>?) {
                        if (success) {
                            if (YYTracker.instance.config().debug) {
                                YYTracker.instance.getLogger().log("upload logs success, module = $moduleName")
                            }
                            markAndSave(list)
                        } else {
                            // A failed upload puts the list back at the head of pending and out of
                            // uploadingLogs, so the next run retries these logs first.
                            consumer.returnPending(list)
                            if (YYTracker.instance.config().debug) {
                                YYTracker.instance.getLogger().logError("upload logs failed, module = $moduleName")
                            }
                        }
                    }
                })
            } else {
                consumer.returnPending(list)
            }
        }
    }

    /**
     * 更新日志上传状态，更新数据库
     *
     * @param logs
     */
    private fun markAndSave(logs: ArrayList<TrackerLog>) {
        // Only logs that pass TrackerLogFactory.isValid get the uploaded flag and a database
        // update; the rest are only cleared from uploadingLogs.
        val realOptLogs: ArrayList<TrackerLog> = ArrayList()
        for (log in logs) {
            if (TrackerLogFactory.isValid(log)) {
                log.uploaded = true
                realOptLogs.add(log)
            }
        }
        if (realOptLogs.isNotEmpty()) {
            // The update runs on the same single-thread scheduler that FetchLocalStrategy queries
            // on. The logs leave uploadingLogs only after the update. Until the flag is stored,
            // the fetch filter still sees them as in flight and does not requeue their rows.
            TrackSchedulers.singleThreadScheduler.scheduleDirect {
                if (YYTracker.instance.config().debug) {
                    YYTracker.instance.getLogger().log("update logs in DB, logs num = " + logs.size)
                }
                TrackerDB.database.logDao().update(realOptLogs)
                consumer.uploadingLogs.removeAll(logs)
            }
        } else consumer.uploadingLogs.removeAll(logs)
    }

    /**
     * Both values are read from config on every access, so a config change shows up the next time
     * they are read.
     */
    override val delayMillis: Long
        get() = YYTracker.instance.config().uploadIntervalMillis
    override val periodMillis: Long
        get() = YYTracker.instance.config().uploadIntervalMillis

    override fun run() {
        // Exceptions from taking, grouping or starting uploads are caught and printed here; errors
        // raised later inside upload callbacks are outside this try.
        try {
            uploadPending()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
