/*
 * Shows the rows of the tracker log database selected by a raw SQL string. The query arrives as
 * the "sql" intent extra, is shown in tvSql, and runs once in onPostCreate when it is non-empty.
 * tvRefresh runs it again. queryLogs executes the query through logDao().queryRaw on
 * TrackSchedulers.singleThreadScheduler and hands the resulting list to DebugDBAdapter on the main
 * thread.
 */
package com.yy.android.yytracker.debugpanel

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.yytracker.R
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerDB
import com.yy.android.yytracker.io.produce.db.TrackerLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class TrackerDBDebugPanelActivity : AppCompatActivity() {

    private var adapter: DebugDBAdapter? = null
    /**
     * Stays empty until onPostCreate reads the extra, so a refresh tap before then queries an
     * empty string.
     */
    private var sql = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tracker_activity_db_debug_panel)
        findViewById<TextView>(R.id.tvRefresh).setOnClickListener {
            queryLogs(sql)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        adapter = DebugDBAdapter(this)
        findViewById<RecyclerView>(R.id.rvLogs).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvLogs).adapter = adapter
        sql = intent.getStringExtra("sql") ?: ""
        findViewById<TextView>(R.id.tvSql).setText(sql)
        if (!TextUtils.isEmpty(sql)) {
            queryLogs(sql)
        }
    }

    private fun queryLogs(sql: String) {
        Observable.just(sql)
                .subscribeOn(TrackSchedulers.singleThreadScheduler)
                .observeOn(TrackSchedulers.singleThreadScheduler)
                .map { s: String ->
                    try {
                        // Any exception from the query, such as from invalid or empty SQL, is
                        // swallowed, and an empty list is shown instead. A null result also
                        // becomes an empty list.
                        return@map TrackerDB.database.logDao().queryRaw(SimpleSQLiteQuery(sql)) ?: emptyList<TrackerLog>()
                    } catch (e: Exception) {
                    }
                    return@map emptyList<TrackerLog>()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(object : ValueObserver<List<TrackerLog>>() {
                    // Runs on the main thread and replaces the whole list in the adapter.
                    override fun doOnNext(t: List<TrackerLog>?) {
                        adapter?.setItems(t)
                    }
                })
    }
}
