/*
 * Schedules TrackDriveStrategy tasks on one lazily created single-thread scheduled executor, keyed
 * by each task's tag. drive first cancels any task already registered under the same tag. It then
 * schedules the new one as repeating or one-shot and records its future. stopTask2 removes and
 * cancels by tag. Both methods are synchronized on the driver, so replacing a tag never
 * interleaves with another registration.
 */
package com.yy.android.yytracker.io.driver

import android.text.TextUtils
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.io.ITrackerDriver
import com.yy.android.yytracker.io.TrackDriveStrategy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Android 驱动
 */
class TrackerDriver : ITrackerDriver {
    private var executor: ScheduledExecutorService? = null
    /**
     * Maps a tag to its task and future. An entry is stored only when scheduling succeeded, so a
     * tag that failed to schedule has no entry to cancel.
     */
    private val scheduledTasks = ConcurrentHashMap<String, Pair<TrackDriveStrategy, ScheduledFuture<*>>>()

    @Synchronized
    override fun drive(task: TrackDriveStrategy) {
        if (TextUtils.isEmpty(task.tag)) return

        // Cancelling first makes a second drive with the same tag replace the earlier schedule
        // instead of running both.
        stopTask2(task.tag)

        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor()
        }

        // Active tasks repeat, with periodMillis between the end of one run and the start of the
        // next; others run once after delayMillis. A non-positive period makes
        // scheduleWithFixedDelay throw, which lands in the catch and leaves the tag unregistered.
        val future = if (task.isActive) {
            try {
                executor?.scheduleWithFixedDelay(
                    task,
                    task.delayMillis,
                    task.periodMillis,
                    TimeUnit.MILLISECONDS
                )
            } catch (e: Exception) {
                if (YYTracker.instance.config().debug) {
                    YYTracker.instance.getLogger().logError("TrackerDriver#registerTask()", e)
                }
                null
            }
        } else {
            try {
                executor?.schedule(task, task.delayMillis, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                if (YYTracker.instance.config().debug) {
                    YYTracker.instance.getLogger().logError("TrackerDriver#registerTask()", e)
                }
                null
            }
        }

        future?.let { scheduledTasks[task.tag] = Pair(task, it) }
    }

    @Synchronized
    fun stopTask2(taskName: String) {
        if (TextUtils.isEmpty(taskName)) return

        try {
            val taskPair = scheduledTasks.remove(taskName)
            // cancel(false) does not interrupt a run already in progress; it only prevents later
            // runs.
            taskPair?.second?.runCatching { cancel(false) }
        } catch (e: Exception) {
            if (YYTracker.instance.config().debug) {
                YYTracker.instance.getLogger().logError("TrackerDriver#stopTask()", e)
            }
        }
    }

}
