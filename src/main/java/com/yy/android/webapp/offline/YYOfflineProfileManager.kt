package com.yy.android.webapp.offline

import android.content.Context
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.yy.android.library.kit.util.FileHelper
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.TextHandleUtils
import com.yy.android.library.kit.util.ctx.Ctx
import com.yy.android.webapp.YYWebApp
import com.yy.android.webapp.offline.entity.MXWebAppsEntity
import com.yy.android.webapp.util.YYWAFileHelper
import com.yy.android.webapp.util.YYWALogger
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Manage the webapps config items, include read initial/builtIn/current profile list from Local, write profile list to Local.
 */
class YYOfflineProfileManager {

    companion object {

        /**
         * Read the webapps config from default local path, $ASSETS/WebappRoot[_{environment}]/webapps.json
         */
        @WorkerThread
        fun loadBuiltInProfile(): MXWebAppsEntity? {
            try {
                // The environment picks the asset folder: "test" gives
                // "WebappRoot_test/webapps.json", and an empty environment gives
                // "WebappRoot/webapps.json".
                val subRoot = "WebappRoot" + (if (!TextUtils.isEmpty(YYWebApp.config.environment)) "_"+ YYWebApp.config.environment+"/" else "/")
                val filePath = subRoot + "webapps.json"

                var stream: InputStream? = null
                // Any failure to open or read the asset becomes an empty string, so the check
                // below treats it as a missing profile.
                val json: String? = try {
                    val context: Context = Ctx.get()
                    stream = context.assets.open(filePath)
                    TextHandleUtils.readStreamToString(stream)
                } catch (ex: Exception) {
                    ""
                }
                // The stream is closed outside the read so it is released even when reading
                // throws; close errors are ignored.
                try {
                    stream?.close()
                } catch (ignored: Exception) {}

                // This exception is caught by the outer catch, so a missing or empty asset makes
                // the method return null instead of throwing.
                if (TextUtils.isEmpty(json)) {
                    throw NullPointerException("Cannot find builtIn profile!")
                }
                val mxWebApps = JSON.fromJson<MXWebAppsEntity>(json, MXWebAppsEntity::class.java)
                //内置文件中所有字段都属于内置字段
                mxWebApps?.let { apps ->
                    apps.webapps?.let { apps ->
                        apps.forEach { webapp ->
                            webapp._builtIn = true
                        }
                    }
                }
                YYWALogger.logInfo("webapps profile read from ASSETS, profile = ${JSON.toJson(mxWebApps)}")
                return mxWebApps
            } catch (ex: Exception) {
                // missing or unreadable builtIn profile, fall through to null
            }
            return null
        }

        /**
         * Write the webapps config to local file, the file path is WebAppRootPath/webapps.json.
         * @param webAppsJson, the profile(serialized String) need written
         */
        @WorkerThread
        fun writeProfileToLocal(webAppsJson: String) {
            YYWALogger.logInfo("writeWebAppsProfileToLocal, new webAppsJson = $webAppsJson")
            try {
                val jsonFile = getProfileFile()
                val backUpFile = File(YYWAFileHelper.getWebappRootDir(), "webapps_backup.json")

                // With no current file there is nothing to back up, so the profile is written
                // directly; only existence is checked, not length.
                if (!jsonFile.exists()) { // first time save
                    TextHandleUtils.writeTextToFile(jsonFile.path, webAppsJson)
                    if (!jsonFile.exists()) throw IOException("webapps.json file write failed!")
                    YYWALogger.logInfo("writeWebAppsProfileToLocal, new profile save success")
                } else { // old file exist, so use the 'new-old' method to keep the local file always consistent.
                    YYWALogger.logInfo("writeWebAppsProfileToLocal, old webAppsJsonFile exist")
                    // step 1 delete old backup file
                    if (backUpFile.exists()) {
                        backUpFile.delete()
                    }
                    // step 2, copy old json file to backup file
                    FileHelper.copyFile(jsonFile.path, backUpFile.path)
                    // The backup must exist and be non-empty before the current file is deleted;
                    // otherwise the old profile could be lost with nothing to restore.
                    if (!backUpFile.exists() || backUpFile.length() <= 0) {
                        throw IOException("webapps.json file backup failed!")
                    }
                    //step 3, delete old json file, and write new profile to webapps.json
                    jsonFile.delete()
                    val written = TextHandleUtils.writeTextToFile(jsonFile.path, webAppsJson)
                    // step 4, use or delete back up file.
                    if (!written || !jsonFile.exists() || jsonFile.length() <= 0) { // new profile write failed, delete new profile, revert back up file(old profile), then drop the back up file.
                        // The new file failed to write or is missing or empty, so it is removed and the old profile
                        // is copied back from the backup.
                        try {
                            jsonFile.delete()
                        } catch (ignored: Exception) {}
                        FileHelper.copyFile(backUpFile.path, jsonFile.path)
                        try {
                            backUpFile.delete()
                        } catch (ignored: Exception) {}
                    } else { // new profile write success, delete back up file.
                        backUpFile.delete()
                    }
                }
            } catch (e: Exception) { // something unexpected occur, do nothing
                // Failures are only printed; the caller gets no signal, and the previous file may
                // be left as it was.
                e.printStackTrace()
            }
        }

        /**
         * The reader in ReadProfileFromLocalSubscriber uses this same path, so both sides agree on
         * the file.
         */
        fun getProfileFile() : File {
            return File(YYWAFileHelper.getWebappRootDir(), "webapps.json")
        }
    }
}
