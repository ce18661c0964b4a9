/*
 * Reads the webapps profile stored in the webapp root directory and emits it as one item, then
 * completes. When the file cannot be read or parses to null, an empty MXWebAppsEntity is emitted
 * instead, so subscribers get exactly one item and never an error.
 */
package com.yy.android.webapp.offline

import com.yy.android.library.kit.util.JSON
import com.yy.android.webapp.offline.entity.MXWebAppsEntity
import com.yy.android.webapp.util.YYWALogger
import com.yy.android.webapp.util.YYWAUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.IOException

internal class ReadProfileFromLocalSubscriber<T>: ObservableOnSubscribe<MXWebAppsEntity> {
    override fun subscribe(it: ObservableEmitter<MXWebAppsEntity>) {
        val entity = try {
            val jsonFile: File? = YYOfflineProfileManager.getProfileFile()
            YYWAUtils.readJson(jsonFile, MXWebAppsEntity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        entity?.let { profile ->
            YYWALogger.logInfo("webapps profile read from SD, profile = ${JSON.toJson(profile)}")
            it.onNext(profile)
            it.onComplete()
        }?:run {
            val ex = IOException("can not find any local webapp profile")
            try {
                throw ex
            } catch (e: Exception) {
                // The exception is caught at once, so onError is never called, and the empty
                // entity stands for the missing profile.
                it.onNext(MXWebAppsEntity())
                it.onComplete()
            }
        }
    }
}
