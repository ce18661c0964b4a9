/*
 * Builds a SELECT over the logs table and opens TrackerDBDebugPanelActivity to run it, or shows
 * TrackerFloatingLogWindow. Every method returns this for chaining. Each query method overwrites
 * the stored SQL, so only the last one called before open() takes effect. Generated queries return
 * the newest rows first by createTime, up to limit rows, which defaults to 100.
 */
package com.yy.android.yytracker.debugpanel

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

class TrackerDebugPanel(private val activity: Activity) {
    private var sql: String = ""

    /**
     * Stores the SQL exactly as given, with no quoting applied.
     */
    fun withSql(sql: String): TrackerDebugPanel {
        this.sql = sql
        return this
    }

    fun showFloatingWindow(): TrackerDebugPanel {
        TrackerFloatingLogWindow.instance.show(activity)
        return this
    }

    /**
     * Passes the current sql. If none was set, the activity skips its initial query.
     */
    fun open(): TrackerDebugPanel {
        val intent = Intent(activity, TrackerDBDebugPanelActivity::class.java)
        intent.putExtra("sql", sql)
        activity.startActivity(intent)
        return this
    }

    /**
     * A null or empty module drops the module filter. Quotes in module are doubled, so o'k becomes
     * 'o''k' inside the SQL literal. limit is inserted as written.
     */
    fun queryAllLogs(limit: Int = 100, module: String? = null): TrackerDebugPanel {
        sql = if (TextUtils.isEmpty(module)) {
            "select * from logs order by createTime desc limit $limit"
        } else {
            "select * from logs where module = '${module?.replace("'", "''")}' order by createTime desc limit $limit"
        }
        return this
    }

    /**
     * Adds an extra1 equality filter, with extra1 quoted the same way. An empty extra1 matches
     * only rows whose extra1 is an empty string.
     */
    fun queryByExtra1(extra1: String, limit: Int = 100, module: String? = null): TrackerDebugPanel {
        sql = if (TextUtils.isEmpty(module)) {
            "select * from logs where extra1 = '${extra1.replace("'", "''")}' order by createTime desc limit $limit"
        } else {
            "select * from logs where extra1 = '${extra1.replace("'", "''")}' and module = '${module?.replace("'", "''")}' order by createTime desc limit $limit"
        }
        return this
    }

    /**
     * Same as queryByExtra1, but the filter is on extra2.
     */
    fun queryByExtra2(extra2: String, limit: Int = 100, module: String? = null): TrackerDebugPanel {
        sql = if (TextUtils.isEmpty(module)) {
            "select * from logs where extra2 = '${extra2.replace("'", "''")}' order by createTime desc limit $limit"
        } else {
            "select * from logs where extra2 = '${extra2.replace("'", "''")}' and module = '${module?.replace("'", "''")}' order by createTime desc limit $limit"
        }
        return this
    }

    /**
     * Selects rows whose uploaded column is 0, with the same optional module filter.
     */
    fun queryUnuploadedLogs(limit: Int = 100, module: String? = null): TrackerDebugPanel {
        sql = if (TextUtils.isEmpty(module)) {
            "select * from logs where uploaded = 0 order by createTime desc limit $limit"
        } else {
            "select * from logs where uploaded = 0 and module = '${module?.replace("'", "''")}' order by createTime desc limit $limit"
        }
        return this
    }
}
