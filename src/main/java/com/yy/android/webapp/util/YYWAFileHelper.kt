/*
 * Builds the on-disk folder layout for web apps and creates each folder when it is missing. Every
 * getter resolves its path through getWebappsDir and then getWebappRootDir, so each call reads the
 * configured environment and root path again. Calling any getter creates all missing parent
 * folders as a side effect. For each app id there are sibling folders "<id>", "_<id>" and
 * "<id>_upgrading" under webapps.
 */
package com.yy.android.webapp.util

import android.text.TextUtils

import com.yy.android.library.kit.util.FileHelper
import com.yy.android.webapp.YYWebApp
import com.yy.android.webapp.container.YYHybridActivitiesScheduler

import java.io.File

class YYWAFileHelper {
    companion object {
        /**
         * webapp 根目录，environment 非空时目录名追加 "_environment" 后缀
         */
        fun getWebappRootDir(): File {
            // Root path + "WebappRoot", plus "_<environment>/" when environment is set, e.g. environment
            // "a" gives "WebappRoot_a/".
            val webappRootDir = File(
                FileHelper.getRootPath(YYHybridActivitiesScheduler.getApplicationContext())
                        + "WebappRoot"
                        + if (TextUtils.isEmpty(YYWebApp.config.environment)) "" else "_" + YYWebApp.config.environment + File.separator
            )
            if (!webappRootDir.exists()) {
                // mkdirs also creates any missing parents above the root folder.
                webappRootDir.mkdirs()
            }
            return webappRootDir
        }

        fun getPrefixedDir(id: String): File {
            val prefixedDir = File(getWebappsDir(), "_$id")
            if (!prefixedDir.exists()) {
                prefixedDir.mkdirs()
            }
            return prefixedDir
        }

        fun getAppDir(id: String): File {
            val appDir = File(getWebappsDir(), "$id/")
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            return appDir
        }

        fun getUpgradingDir(id: String): File {
            val appDir = File(getWebappsDir(), "${id}_upgrading/")
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            return appDir
        }

        fun getIdDir(id: String): File {
            // For id "a" this gives webapps/a/a, and webapps/a is created first through getAppDir
            // if it is absent.
            val idDir = File(getAppDir(id), "$id/")
            if (!idDir.exists()) {
                idDir.mkdirs()
            }
            return idDir
        }

        fun getWebappsDir(): File {
            val webappsDir = File(getWebappRootDir(), "webapps/")
            if (!webappsDir.exists()) {
                webappsDir.mkdirs()
            }
            return webappsDir
        }
    }
}
