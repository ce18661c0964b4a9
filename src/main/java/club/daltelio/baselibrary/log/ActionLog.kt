/*
 * All nine logging methods funnel into write, which prints to logcat at once and adds a
 * timestamped line to a bounded deque. flush later moves the deque's lines to the file. The deque
 * is shared across threads and guarded by its own monitor, while the file I/O in flush runs
 * outside that lock.
 */
package club.daltelio.baselibrary.log

import android.util.Log
import com.blankj.utilcode.util.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's action log: every entry goes to logcat and to an in-memory buffer of the latest
 * entries, which flush appends to action_log.txt in the cache dir.
 */
object ActionLog {

    private const val TAG = "ActionLog"
    /**
     * Cap on buffered lines. When a write makes the buffer hold 501, the oldest line is dropped,
     * while logcat still receives every entry.
     */
    private const val MAX_ENTRIES = 500

    private val entries = ArrayDeque<String>()
    /**
     * SimpleDateFormat is not thread-safe, so write formats under a lock on this instance.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * log, logEvent, logAction, logInfo and writeLog are the same INFO write; the methods below
     * differ from them only in priority.
     */
    @JvmStatic
    fun log(tag: String?, message: String?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun logEvent(tag: String?, message: String?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun logAction(tag: String?, message: String?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun logInfo(tag: String?, message: String?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun writeLog(tag: String?, message: String?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun warn(tag: String?, message: String?) = write(Log.WARN, tag, message)

    @JvmStatic
    fun logError(tag: String?, message: String?) = write(Log.ERROR, tag, message)

    @JvmStatic
    fun error(tag: String?, message: String?) = write(Log.ERROR, tag, message)

    @JvmStatic
    fun report(tag: String?, message: String?) = write(Log.ERROR, tag, message)

    /**
     * One of the server's known device ids is this device's Android id.
     */
    @JvmStatic
    fun logDeviceMatch() = write(Log.INFO, "device_match", "android id matched")

    /**
     * Appends the buffered entries to the log file and empties the buffer. A failed write keeps
     * the entries for the next flush.
     */
    @JvmStatic
    fun flush() {
        // The buffer is copied under the lock so the file write does not block threads that are
        // logging.
        val lines = synchronized(entries) { entries.toList() }
        if (lines.isEmpty()) return
        try {
            File(Utils.getApp().cacheDir, "action_log.txt")
                .appendText(lines.joinToString("\n", postfix = "\n"))
            // Removes only as many lines from the front as were written. With 3 lines copied and 2
            // more logged meanwhile, the 2 newer lines stay for the next flush.
            synchronized(entries) { repeat(lines.size) { entries.removeFirstOrNull() } }
        } catch (e: Exception) {
            Log.w(TAG, "flush failed: ${e.message}")
        }
    }

    private fun write(priority: Int, tag: String?, message: String?) {
        // A null tag or message appears as the text null, both here and in the buffered line.
        Log.println(priority, TAG, "$tag: $message")
        val line = "${synchronized(timeFormat) { timeFormat.format(Date()) }} $tag $message"
        synchronized(entries) {
            entries.addLast(line)
            if (entries.size > MAX_ENTRIES) entries.removeFirst()
        }
    }
}
