/*
 * Host-supplied properties, app version, version code and release channel.
 */
package com.yy.android.yytracker

interface ExtProxy {
    fun getProperty(key: String): String?
    val appVersion: String
    val versionCode: Int
    fun getChannel(): String
}
