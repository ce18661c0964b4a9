/*
 * Wraps a list of web app entries and offers a lookup by id and a conversion to a map keyed by id.
 */
package com.yy.android.webapp.offline.entity

import android.text.TextUtils
import android.util.ArrayMap

import androidx.annotation.Keep

@Keep
class MXWebAppsEntity {
    var webapps: ArrayList<MXWebAppEntity>? = null

    fun getMXWebAppEntity(id: String): MXWebAppEntity? {
        // Entries with a null or empty id are skipped, and for duplicate ids the later entry
        // overwrites the earlier one, so the last one wins.
        val map = LinkedHashMap<String, MXWebAppEntity>()
        webapps?.apply {
            for (webapp in webapps!!) {
                if (!TextUtils.isEmpty(webapp.id)) {
                    map[webapp.id!!] = webapp
                }
            }
        }
        return map[id]
    }

    fun toWebappsMap(): ArrayMap<String?, MXWebAppEntity> {
        val map = ArrayMap<String?, MXWebAppEntity>()
        webapps?.apply {
            for (webapp in webapps!!) {
                // Unlike the lookup, this map keeps null and empty ids as keys, and duplicate ids
                // again keep the last entry.
                map[webapp.id] = webapp
            }
        }
        return map
    }
}
