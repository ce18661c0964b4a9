/*
 * Turns a duration in milliseconds into a clock-style string for display.
 */
package club.daltelio.player

import club.daltelio.baselibrary.utils.SDK26Utils

import java.util.Formatter

class VideoHelper {

    companion object {

        fun formatDuration(duration: Long): String {
            // Only values from 1 ms up to just under 24 hours are formatted; 0, negative and
            // longer values give "00:00". For example, 3725000 ms is 3725 s, which becomes
            // "1:02:05", and 65000 ms becomes "01:05".
            return if (duration in 1 until 86400000L) {
                val totalSeconds = duration / 1000
                val seconds = (totalSeconds % 60).toInt()
                val minutes = (totalSeconds / 60 % 60).toInt()
                val hours = (totalSeconds / 3600).toInt()
                val stringBuilder = StringBuilder()
                val mFormatter = Formatter(stringBuilder, SDK26Utils.getDefaultLocale())
                if (hours > 0) {
                    mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                } else {
                    mFormatter.format("%02d:%02d", minutes, seconds).toString()
                }
            } else {
                "00:00"
            }
        }
    }
}
