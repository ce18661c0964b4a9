package com.yy.android.yytracker.io.produce.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Room database at schema version 1, holding only the logs table and exposing its DAO.
 */
@Database(entities = [TrackerLog::class], version = 1, exportSchema = false)
abstract class TrackerDatabase : RoomDatabase() {
    abstract fun logDao(): TrackerLogDao
}
