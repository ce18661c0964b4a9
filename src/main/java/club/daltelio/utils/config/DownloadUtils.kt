/*
 * Singleton holding two parameterless config download entry points.
 */
package club.daltelio.utils.config

import android.annotation.SuppressLint

object DownloadUtils {
    @SuppressLint("CheckResult")
    fun downloadConfig() {
    }

    @SuppressLint("CheckResult")
    fun downloadWebConfig() {
    }

}
