/*
 * Date helpers based on the device's default locale and time zone; each call builds its own
 * formatter, so nothing is shared between threads.
 */
package club.daltelio.baselibrary.utils

import android.content.Context
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * formatRelativeTime uses minute resolution, so spans under a minute are still worded in minutes,
 * and a time in the future reads as one still to come.
 */
object DateUtil {

    /**
     * Local time of a millisecond timestamp, e.g. "2024-05-01 13:20:05".
     */
    @JvmStatic
    fun formatTime(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))

    /**
     * How long ago a millisecond timestamp was, in the device language, e.g. "5 minutes ago".
     */
    @JvmStatic
    fun formatRelativeTime(time: Long, context: Context?): String =
        DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

    /**
     * The device's time zone id, e.g. "Asia/Kolkata".
     */
    @JvmStatic
    fun getTimeZoneName(): String = TimeZone.getDefault().id
}
