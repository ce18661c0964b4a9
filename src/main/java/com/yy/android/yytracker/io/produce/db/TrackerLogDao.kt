/*
 * Room data access for the logs table: batched insert, update by primary key, selection of pending
 * rows, bounded expiry deletion, counting and raw queries.
 */
package com.yy.android.yytracker.io.produce.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
interface TrackerLogDao {
    /**
     * Under Room's default abort conflict strategy, one duplicate id makes the whole batch insert
     * fail.
     */
    @Insert
    fun insert(logs: List<TrackerLog>)

    @Update
    fun update(logs: List<TrackerLog>)

    /**
     * Returns up to maxSize logs not yet uploaded, newest first.
     */
    @Query("SELECT * FROM logs WHERE uploaded = 0 order by createTime desc LIMIT :maxSize")
    fun queryPending(maxSize:Int): List<TrackerLog>?

    @Query("DELETE FROM logs WHERE id IN (SELECT id FROM logs WHERE uploaded = 1 AND createTime < :expiredTime ORDER BY createTime ASC LIMIT :maxSize)")
    fun deleteExpired(expiredTime: Long, maxSize: Int)

    @Query("SELECT COUNT(*) FROM logs")
    fun count(): Int

    @RawQuery
    fun queryRaw(query: SupportSQLiteQuery) : List<TrackerLog>?
}
