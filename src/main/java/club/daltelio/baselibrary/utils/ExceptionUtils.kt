/*
 * Sends each error to two places, the app's action log and then Crashlytics, for both caught
 * throwables and failures known only by a message.
 */
package club.daltelio.baselibrary.utils

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog

/**
 * Logs a caught throwable and hands it to Crashlytics.
 */
fun recordError(throwable: Throwable) {
    ActionLog.logError(throwable.javaClass.simpleName, throwable.message)
    Crashlytics.recordException(throwable)
}

/**
 * The JVM name keeps this extension apart from the top-level recordError(Throwable), which has the
 * same JVM signature.
 */
@JvmName("recordErrorOf")
fun Throwable.recordError() = recordError(this)

/**
 * A failure that has no throwable, described by its message.
 */
fun logException(message: String) {
    ActionLog.logError("exception", message)
    Crashlytics.logMessage(message)
}
