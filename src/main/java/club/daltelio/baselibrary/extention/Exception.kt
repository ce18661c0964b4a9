package club.daltelio.baselibrary.extention

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog

/**
 * The message may be null; it is logged, then the throwable goes to Crashlytics.
 */
fun Throwable.logException() {
    ActionLog.log("exception log",this.message)
    Crashlytics.recordException(this)
}

/**
 * The same for callers that pass the throwable as an argument.
 */
@JvmName("logThrowable")
fun logException(throwable: Throwable) = throwable.logException()
