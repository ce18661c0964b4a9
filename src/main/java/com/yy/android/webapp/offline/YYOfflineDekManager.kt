/*
 * Installs offline webapp packages. For each profile entry it decides whether an upgrade is due,
 * then fetches the encrypted package by download or asset copy, decrypts it, unzips it, checks
 * integrity, unpacks the inner web zip and swaps the result into the app directory. upgrade runs
 * upgradeAllWebApps, which calls upgradeWebApp for each entry. upgradeWebApp runs the private
 * steps in a fixed order; each step throws IOException on failure, and any exception becomes
 * false. Files move from the upgrading dir to the prefixed dir and finally to the app dir.
 */
package com.yy.android.webapp.offline

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.yy.android.library.kit.util.AppUtils
import com.yy.android.library.kit.util.FileHelper
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.TextHandleUtils
import com.yy.android.library.kit.util.ZipUtils
import com.yy.android.webapp.container.YYHybridActivitiesScheduler
import com.yy.android.webapp.offline.entity.MXDekManifestEntity
import com.yy.android.webapp.offline.entity.MXWebAppEntity
import com.yy.android.webapp.offline.entity.MXWebAppsEntity
import com.yy.android.webapp.util.YYWAFileHelper
import com.yy.android.webapp.util.YYWALogger
import com.yy.android.webapp.util.YYWAUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 离线 DEK 管理器：执行单个/全部 WebApp 的下载、校验、解压与升级。
 */
class YYOfflineDekManager {

    /**
     * Set while upgradeAllWebApps runs; upgrade returns false at once while it is set.
     */
    private val upgrading = AtomicBoolean(false)

    /**
     * Reads Manifest.json from the installed app directory, so it describes the last package that
     * moveDekFiles completed.
     */
    @WorkerThread
    fun loadManifest(dekId: String): MXDekManifestEntity? {
        val file = File(YYWAFileHelper.getAppDir(dekId), "Manifest.json")
        val json = TextHandleUtils.readFileToString(file.path)
        return JSON.fromJson(json, MXDekManifestEntity::class.java)
    }

    /**
     * Returns true only if every entry with a non-blank id was already current or was upgraded
     * without error.
     */
    @WorkerThread
    @Synchronized
    fun upgrade(newProfile: MXWebAppsEntity): Boolean {
        return if (upgrading.get()) false else upgradeAllWebApps(newProfile)
    }

    @WorkerThread
    @Synchronized
    private fun upgradeAllWebApps(newProfile: MXWebAppsEntity): Boolean {
        // Entries are processed one by one; a failure makes the result false but does not stop
        // later entries.
        upgrading.set(true)
        var success = true
        newProfile.webapps?.forEach {
            if (!TextUtils.isEmpty(it.id)) {
                val dekId = it.id!!
                // A missing manifest becomes an empty one, whose null buildCode counts as 0 in
                // needsUpgrade, so any positive new build code triggers installation.
                val localManifest = loadManifest(dekId) ?: MXDekManifestEntity()
                // _builtIn chooses copying from assets instead of downloading.
                val result = upgradeWebApp(it, localManifest, it._builtIn)
                if (!result) success = false
            }
        }
        upgrading.set(false)
        return success
    }

    @WorkerThread
    private fun upgradeWebApp(newEntity: MXWebAppEntity, localDekManifest: MXDekManifestEntity, fromAsset: Boolean): Boolean {
        return try {
            if (!newEntity.isValid()) {
                YYWALogger.logError("dek profile invalid!!! dek = ${JSON.toJson(newEntity)}")
                return false
            }
            // Skipping counts as success, so an up-to-date entry never makes upgrade return false.
            if (!needsUpgrade(newEntity, localDekManifest)) {
                YYWALogger.logInfo("DEK ${newEntity.id} up to date, no need upgrade")
                return true
            }

            // Clears leftovers of an earlier attempt before the new package is written there.
            FileHelper.deleteDir(YYWAFileHelper.getUpgradingDir(newEntity.id!!).path, true)
            val beginTime = System.currentTimeMillis()

            var time = System.currentTimeMillis()
            // Each step reads the files the previous one left, and the app directory is replaced
            // only in the last step, so an earlier failure leaves the installed version in place.
            downloadDek(newEntity, fromAsset)
            YYWALogger.logInfo("upgradeWebAppDek ${newEntity.id}  ---  downloadDekFile cost time = ${System.currentTimeMillis() - time}ms")

            time = System.currentTimeMillis()
            val targetZip = decryptDekToZip(newEntity)
            YYWALogger.logInfo("upgradeWebAppDek ${newEntity.id}  ---  dekToZip cost time = ${System.currentTimeMillis() - time}ms")

            time = System.currentTimeMillis()
            unzipDek(newEntity, targetZip)
            YYWALogger.logInfo("upgradeWebAppDek ${newEntity.id}  ---  dekZipUnzip cost time = ${System.currentTimeMillis() - time}ms")

            time = System.currentTimeMillis()
            checkSign(newEntity)
            YYWALogger.logInfo("upgradeWebAppDek ${newEntity.id}  ---  checkSign cost time = ${System.currentTimeMillis() - time}ms")

            time = System.currentTimeMillis()
            unzipH5Zip(newEntity)
            YYWALogger.logInfo("upgradeWebAppDek ${newEntity.id}  ---  h5ZipUnzip cost time = ${System.currentTimeMillis() - time}ms")

            time = System.currentTimeMillis()
            moveDekFiles(newEntity)
            YYWALogger.logInfo("upgradeWebAppDek ${newEntity.id}  ---  moveDekFiles cost time = ${System.currentTimeMillis() - time}ms")

            YYWALogger.logInfo("upgradeWebAppDek ${newEntity.id}  ---  ALL cost time = ${System.currentTimeMillis() - beginTime}ms")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Due only when the new build code exceeds the installed one and the app version meets
     * requiredVersion. Example: installed 3 and new 4 with a sufficient app version gives true;
     * new 3 gives false.
     */
    private fun needsUpgrade(newEntity: MXWebAppEntity, localDekManifest: MXDekManifestEntity): Boolean {
        return try {
            val localDekVer = localDekManifest.buildCode ?: 0
            YYWALogger.logInfo("DEK ${newEntity.id} localDekVer = $localDekVer")
            val newDekVer = newEntity.buildCode
            YYWALogger.logInfo("DEK ${newEntity.id} newDekVer = $newDekVer")
            val appVer = YYWAUtils.parseVersionCode(AppUtils.getVersionName(YYHybridActivitiesScheduler.getApplicationContext()))
            val requireVer = YYWAUtils.parseVersionCode(newEntity.requiredVersion)
            YYWALogger.logInfo("DEK ${newEntity.id} requireVer = $requireVer")
            YYWALogger.logInfo("DEK ${newEntity.id} appVer = $appVer")
            val result = newDekVer > localDekVer && appVer >= requireVer
            if (result) {
                YYWALogger.logWarning("DEK ${newEntity.id} need upgrade!!!")
            } else {
                YYWALogger.logInfo("DEK ${newEntity.id} no need upgrade")
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            // If reading the versions throws, the upgrade is attempted anyway.
            true
        }
    }

    private fun downloadDek(newEntity: MXWebAppEntity, fromAsset: Boolean) {
        val upgradingDir = YYWAFileHelper.getUpgradingDir(newEntity.id!!)
        val downloadFileName = "_${newEntity.id}.dek"
        if (!fromAsset) {
            YYWALogger.logInfo("DEK ${newEntity.id} start download")
            var result = false
            var count = 0
            // 下载失败时最多重试 3 次
            while (!result && count < 3) {
                // Writes to upgradingDir/_id.dek, the name decryptDekToZip expects.
                result = YYOfflineDekDownloader.downloadFile(newEntity.dek!!, upgradingDir, downloadFileName)
                count++
            }
            if (!result) throw IOException("DEK ${newEntity.id} download failed!!!")
            YYWALogger.logInfo("DEK ${newEntity.id} download success")
        } else {
            YYWALogger.logInfo("DEK ${newEntity.id} start copyFromAssets")
            YYOfflineDekDownloader.copyAssetDek(newEntity.id, upgradingDir, downloadFileName)
            val file = File(upgradingDir, downloadFileName)
            // The asset copy is judged by its result file, which must exist and be non-empty.
            if (!file.exists() || file.length() <= 0) throw IOException("DEK ${newEntity.id} copyFromAssets failed!!!")
            YYWALogger.logInfo("DEK ${newEntity.id} copyFromAssets success")
        }
    }

    /**
     * Decrypts upgradingDir/_id.dek into upgradingDir/_id.zip and returns that zip for unzipDek.
     */
    private fun decryptDekToZip(newEntity: MXWebAppEntity): File {
        val upgradingDir = YYWAFileHelper.getUpgradingDir(newEntity.id!!)
        val encryptDekFile = File(upgradingDir, "_${newEntity.id}.dek")
        val targetZip = File(upgradingDir, "_${newEntity.id}.zip")
        if (!YYOfflineDekCipher.decryptDekFile(encryptDekFile, targetZip)) {
            throw IOException("DEK ${newEntity.id} aes decrypt failed!!!")
        }
        YYWALogger.logInfo("DEK ${newEntity.id} aes decrypt success")
        return targetZip
    }

    private fun unzipDek(newEntity: MXWebAppEntity, targetZip: File) {
        // Extracts into the prefixed directory, which moveDekFiles later renames to the app
        // directory.
        if (!YYOfflineDekCipher.unzipTo(targetZip, YYWAFileHelper.getPrefixedDir(newEntity.id!!))) {
            throw IOException("DEK ${newEntity.id} unzip failed!!!")
        }
        YYWALogger.logInfo("DEK ${newEntity.id} unzip success")
    }

    private fun checkSign(newEntity: MXWebAppEntity) {
        // A false result aborts the upgrade before the web zip is unpacked or the app directory is
        // touched.
        if (!YYOfflineDekCipher.verifyIntegrity(newEntity.id!!)) {
            throw IOException("DEK ${newEntity.id} check sign failed!!!")
        }
        YYWALogger.logInfo("DEK ${newEntity.id} check sign success")
    }

    /**
     * The package must contain id.zip. It is renamed to _id.zip, unzipped into a sibling folder
     * named after the id, then deleted, leaving only that folder.
     */
    private fun unzipH5Zip(newEntity: MXWebAppEntity) {
        val prefixDir = YYWAFileHelper.getPrefixedDir(newEntity.id!!)
        val h5ZipFile = File(prefixDir, "${newEntity.id}.zip")
        if (!h5ZipFile.exists()) throw IOException("DEK ${newEntity.id} h5 zip find failed!!!")
        val h5ZipFileNew = File(YYWAFileHelper.getPrefixedDir(newEntity.id!!), "_${newEntity.id}.zip")
        h5ZipFile.renameTo(h5ZipFileNew)
        ZipUtils.unzip(h5ZipFileNew, File(h5ZipFile.parentFile, newEntity.id + "/"))
        if (!File(h5ZipFile.parentFile, newEntity.id + "/").exists()) {
            throw IOException("DEK ${newEntity.id} h5 zip unzip failed!!!")
        }
        YYWALogger.logInfo("DEK ${newEntity.id} h5 zip unzip success")
        h5ZipFileNew.delete()
    }

    /**
     * Deletes any existing app directory so the prefixed directory can be renamed into its place,
     * then removes the upgrading directory once the move is confirmed.
     */
    private fun moveDekFiles(newEntity: MXWebAppEntity) {
        val prefixDir = YYWAFileHelper.getPrefixedDir(newEntity.id!!)
        val appDirPT = YYWAFileHelper.getAppDir(newEntity.id!!)
        if (appDirPT.exists()) {
            FileHelper.deleteDir(appDirPT.path, true)
        }
        prefixDir.renameTo(appDirPT)
        if (!appDirPT.exists() || appDirPT.length() <= 0) {
            throw IOException("DEK ${newEntity.id} move files failed!!!")
        }
        YYWALogger.logInfo("DEK ${newEntity.id} move files success")
        FileHelper.deleteDir(YYWAFileHelper.getUpgradingDir(newEntity.id!!).path, true)
        YYWALogger.logInfo("DEK ${newEntity.id} update all success")
    }
}
