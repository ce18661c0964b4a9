/*
 * Provides two RxJava schedulers backed by fixed executors: a single thread, on which scheduled
 * work runs one task at a time in order, and a three-thread pool.
 */
package com.yy.android.yytracker.io

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * The tracker's own threads: one thread that serialises the database work, and a small pool for
 * the rest.
 */
object TrackSchedulers {
    /**
     * Daemon threads, so neither executor keeps the JVM from exiting.
     */
    val singleThreadScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor { r ->
        Thread(r, "yytracker-single").apply { isDaemon = true }
    })

    val threadPoolScheduler: Scheduler = Schedulers.from(Executors.newFixedThreadPool(3) { r ->
        Thread(r, "yytracker-pool").apply { isDaemon = true }
    })
}
