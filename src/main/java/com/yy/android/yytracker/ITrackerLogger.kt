/*
 * Logging contract: plain messages, and errors with an optional throwable.
 */
package com.yy.android.yytracker

interface ITrackerLogger  {

    fun log(content: String)

    fun logError(content: String, e: Throwable? = null)

}
