/*
 * Holds the in-memory queue of logs waiting for upload and the list of logs currently being
 * uploaded. consume hands each batch to the thread pool, where insertLogs appends or prepends it.
 * On first use, insertLogs creates the upload and fetch strategies and registers them with the
 * driver. The synchronized methods share this object's lock. The strategies take batches out
 * through takePending and give them back through returnPending.
 */
package com.yy.android.yytracker.io.consume

import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.io.ITrackerConsumer
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class TrackerConsumer : ITrackerConsumer {

    companion object {
        /**
         * FetchLocalStrategy stops reloading from the database once pendingCount reaches this
         * value.
         */
        const val MAX_PENDING_CAPACITY = 100
        /**
         * Minimum gap between two threshold-triggered uploads started from insertLogs.
         */
        private const val INSTANT_LOOP_COOLDOWN_MS = 2000L
    }

    private val pendingLogs: CopyOnWriteArrayList<TrackerLog> = CopyOnWriteArrayList()

    /**
     * Logs taken for upload, until they are given back or their uploaded flag is saved.
     */
    val uploadingLogs: CopyOnWriteArrayList<TrackerLog> = CopyOnWriteArrayList()

    /**
     * Starts at 0, so the first threshold check always passes the cooldown.
     */
    private val lastUploadTime = AtomicLong(0L)

    /**
     * Created lazily inside the synchronized insertLogs, so each is created and registered at most
     * once.
     */
    private var fetchStrategy: FetchLocalStrategy? = null
    private var loopUploadStrategy: LoopUploadStrategy? = null

    override val pendingCount: Int get() = pendingLogs.size

    @Synchronized
    fun takePending(size: Int): List<TrackerLog> = if (size <= 0 || pendingLogs.size == 0) {
        emptyList()
    } else {
        if (size > pendingLogs.size) {
            val ret = ArrayList(pendingLogs)
            pendingLogs.clear()
            uploadingLogs.addAll(ret)
            ret
        } else {
            val ret = ArrayList(pendingLogs.subList(0, size))
            pendingLogs.removeAll(ret)
            uploadingLogs.addAll(ret)
            ret
        }
    }

    override fun consume(logs: List<TrackerLog>, front: Boolean) {
        // Returns at once; the logs join the queue later on a pool thread, so pendingCount may not
        // reflect them yet.
        TrackSchedulers.threadPoolScheduler.scheduleDirect { insertLogs(logs, front) }
    }

    @Synchronized
    fun returnPending(list: List<TrackerLog>) {
        // Returned logs go back to the head so they are retried before newer logs.
        pendingLogs.addAll(0, list)
        uploadingLogs.removeAll(list)
        if (YYTracker.instance.config().debug) {
            YYTracker.instance.getLogger().log("give back to pending success, pending size = ${pendingLogs.size}")
        }
    }

    @Synchronized
    private fun insertLogs(list: List<TrackerLog>, front: Boolean) {
        if (front) pendingLogs.addAll(0, list) else pendingLogs.addAll(list)
        if (YYTracker.instance.config().debug) {
            YYTracker.instance.getLogger().log("consumer add ${list.size} logs, now logs size = ${pendingLogs.size}")
        }
        ensureLoopStrategy()
        // The upload pass runs inline on this pool thread while the lock is held. Its takePending
        // and returnPending calls re-enter the same monitor, which Java locks allow.
        if (front || shouldUploadNow()) {
            loopUploadStrategy?.run()
            lastUploadTime.set(System.currentTimeMillis())
        }
        // The fetch strategy is registered only after the first batch arrives.
        ensureFetchStrategy()
    }

    @Synchronized
    fun getPendingLogs(): CopyOnWriteArrayList<TrackerLog> = pendingLogs

    private fun shouldUploadNow(): Boolean {
        // With a threshold of 20 and 25 pending, a last upload 1500 ms ago gives false and 2500 ms
        // ago gives true.
        if (pendingCount >= YYTracker.instance.config().uploadThreshold) {
            val now = System.currentTimeMillis()
            if (now - lastUploadTime.get() > INSTANT_LOOP_COOLDOWN_MS) return true
        }
        return false
    }

    private fun ensureFetchStrategy() {
        if (fetchStrategy == null) {
            fetchStrategy = FetchLocalStrategy(this)
            YYTracker.instance.getDriver().drive(fetchStrategy!!)
        }
    }

    private fun ensureLoopStrategy() {
        if (loopUploadStrategy == null) {
            loopUploadStrategy = LoopUploadStrategy(this)
            YYTracker.instance.getDriver().drive(loopUploadStrategy!!)
        }
    }
}
