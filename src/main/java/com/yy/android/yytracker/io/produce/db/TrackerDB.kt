/*
 * Holds the one Room database instance, built on first access of database.
 */
package com.yy.android.yytracker.io.produce.db

import androidx.room.Room
import com.yy.android.library.kit.util.applifecycle.AppContext

/**
 * The tracker's log database, opened on first use.
 */
object TrackerDB {
    /**
     * The SYNCHRONIZED lazy builds the database only once, even when the first accesses come from
     * several threads at the same moment.
     */
    val database: TrackerDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Room.databaseBuilder(AppContext.getContext(), TrackerDatabase::class.java, "yytracker_logs.db").build()
    }
}
