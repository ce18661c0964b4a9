/*
 * Builds new TrackerLog objects with generated ids and decides by id suffix which logs may be
 * stored.
 */
package com.yy.android.yytracker.io.produce.db

import android.text.TextUtils

class TrackerLogFactory private constructor() {

    companion object {
        /**
         * 创建一个新的日志对象
         *
         * @param isOnlineLog 为 false 时 ID 带 "-om" 后缀
         */
        fun createLog(isOnlineLog: Boolean): TrackerLog {
            val log = TrackerLog()
            // 随机 ID，按需追加 "-om" 后缀
            log.id = TrackerLogFactory.generateId() + (if (isOnlineLog) "" else "-om")
            log.uploaded = false
            log.createTime = System.currentTimeMillis()
            return log
        }

        /**
         * 生成由随机十六进制字符、"-" 和当前时间戳组成的 ID
         */
        fun generateId(length: Int = 8): String {
            val sb = StringBuilder()
            for (i in 0 until length) {
                // Each character is drawn independently from the 16 entries of hexDigits, so the
                // default length of 8 gives 16^8 = 4,294,967,296 possible prefixes before the
                // timestamp.
                sb.append(hexDigits.random())
            }
            return sb.append("-").append(System.currentTimeMillis()).toString()
        }

        fun isValid(trackerLog: TrackerLog): Boolean {
            // Rejects empty ids and any id ending in "-om"; TrackerProducer relies on this to keep
            // such logs out of its buffer.
            return !TextUtils.isEmpty(trackerLog.id) && !trackerLog.id.endsWith("-om")
        }

        private val hexDigits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")
    }
}
