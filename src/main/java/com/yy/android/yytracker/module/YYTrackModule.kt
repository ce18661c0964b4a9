/*
 * Gives tracking modules a common base: subclasses supply upload and a module name, while addLog
 * hands content to the shared tracker producer under that name. When the debug panel is enabled
 * and showing, addLog also mirrors the content there. Logs can carry a short random id under a
 * reserved key. filterUploaded drops pending logs whose id already has a cache entry. markUploaded
 * writes ids into that shared cache, so logs it marked are skipped by later filterUploaded calls.
 * Both methods lock the module instance, so on one module they never run at the same time.
 */
package com.yy.android.yytracker.module

import android.text.TextUtils
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.yytracker.YYTrackUploadCallback
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.debugpanel.TrackerFloatingLogWindow
import com.yy.android.yytracker.io.produce.db.TrackerLog
import com.yy.android.yytracker.io.produce.db.TrackerLogFactory

abstract class YYTrackModule {

    abstract fun upload(logs: ArrayList<TrackerLog>, callback: YYTrackUploadCallback?)

    abstract fun getModuleName(): String

    @JvmOverloads
    open fun addLog(content: String, moduleUniqueIdList: ArrayList<String>? = null, urgent: Boolean = false, forceFlush: Boolean = false) {
        YYTracker.instance.getProducer().produce(getModuleName(), content, moduleUniqueIdList, urgent, forceFlush)

        // Mirroring needs both the debug panel flag and a window that is currently showing;
        // otherwise the log goes only to the producer.
        if (YYTracker.instance.config().isDebugPanelEnabled) {
            if (TrackerFloatingLogWindow.instance.isShowing()) {
                TrackerFloatingLogWindow.instance.addLog(content)
            }
        }
    }

    /**
     * Reserved key holding the id that filterUploaded and markUploaded use to find logs already
     * sent.
     */
    private val uniqueIdKey = "_cui"

    fun addUniqueId(log: MutableMap<String, in Any>) {
        // Overwrites any id already stored under the reserved key.
        log[uniqueIdKey] = TrackerLogFactory.generateId(5)
    }

    @Synchronized
    fun filterUploaded(pendingLogs: ArrayList<LinkedTreeMap<*, *>>): ArrayList<LinkedTreeMap<*, *>> {
        val newPendingLogs = ArrayList<LinkedTreeMap<*, *>>()
        pendingLogs.forEach { pendingLog ->
            val pendingLogUniqueId: String
            try {
                // A log without the key gives the string "null" here, which is then looked up in
                // the cache like any other id.
                pendingLogUniqueId = pendingLog[uniqueIdKey].toString()
                if (YYTracker.instance.getCache()[pendingLogUniqueId].isNullOrEmpty()) {
                    // Copies into a new map so the caller's pending log keeps its id for a later
                    // markUploaded call.
                    val newLog = LinkedTreeMap<Any, Any>()
                    newLog.putAll(pendingLog) //将原有的日志内容放入新的map中
                    newLog.remove(uniqueIdKey) // 移除作为去重的特殊key
                    newPendingLogs.add(newLog)
                }
            } catch (e: Exception) {
                // 解析失败的 , 不管,就原样上传
                newPendingLogs.add(pendingLog)
            }
        }
        return newPendingLogs
    }


    @Synchronized
    fun markUploaded(pendingLogs: ArrayList<LinkedTreeMap<*, *>>) {
        pendingLogs.forEach { pendingLog ->
            val pendingLogUniqueId: String
            try {
                pendingLogUniqueId = pendingLog[uniqueIdKey].toString()
                // Skips empty ids and the "null" string produced for logs without the key, so
                // these never get a cache entry.
                if (!TextUtils.isEmpty(pendingLogUniqueId) && !TextUtils.equals(pendingLogUniqueId, "null")) {
                    // filterUploaded only checks that an entry is non-empty, so the millisecond
                    // timestamp just makes the value non-empty.
                    val cuiValue = System.currentTimeMillis().toString()
                    YYTracker.instance.getCache().put(pendingLogUniqueId, cuiValue)
                    if (YYTracker.instance.config().isDebugPanelEnabled) {
                        YYTracker.instance.getLogger().log("addUploadedLogsUniqueIds from ${getModuleName()},ids num = ${YYTracker.instance.getCache().size()}")
                    }
                }
            } catch (e: Exception) {
                // 如果add unique id失败,也不应该影响其他的id的添加,所以加上try catch
            }

        }
    }
}
