/*
 * Maps file extensions to MIME types, loading the pairs from a string array resource once per
 * instance, and falls back to a generic binary type.
 */
package com.yy.android.webapp.util

import android.text.TextUtils

import com.yy.android.webapp.R
import com.yy.android.webapp.container.YYHybridActivitiesScheduler

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class YYWAMimeTypeMap {

    private val mimeTypes = ConcurrentHashMap<String, String>()

    init {
        // Without an application context the map stays empty, so every lookup returns the fallback
        // type.
        var context = YYHybridActivitiesScheduler.getApplicationContext()

        context?.apply {
            val mimeStrings = context.resources.getStringArray(R.array.mxwa_mime_type)

            mimeStrings.forEach { string ->
                val kvs = string.split("---")
                mimeTypes[kvs[0]] = kvs[1]
            }
        }
    }

    fun getMimeType(ext: String?): String {
        try {
            // All dots are removed and the key is lower-cased, so ".PNG" looks up "png"; a null
            // ext throws, is caught, and gives the fallback.
            val opt = if (ext!!.contains(".")) ext.replace(".", "") else ext

            val type = mimeTypes[opt.toLowerCase(Locale.getDefault())]

            if (!TextUtils.isEmpty(type)) type?.apply {
                return type
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "application/octet-stream"
    }
}
