/*
 * Serves the current offline profile and the manifests of installed webapps. It passes merged
 * profiles to YYOfflineDekManager and saves them only after a successful upgrade. The profile
 * lives in cachedProfile, which ProfileObserver can also set; manifests are cached from that
 * profile.
 */
package com.yy.android.webapp.offline

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.yy.android.library.kit.util.AppUtils
import com.yy.android.library.kit.util.JSON
import com.yy.android.webapp.container.YYHybridActivitiesScheduler
import com.yy.android.webapp.offline.entity.MXDekManifestEntity
import com.yy.android.webapp.offline.entity.MXWebAppEntity
import com.yy.android.webapp.offline.entity.MXWebAppsEntity
import com.yy.android.webapp.util.YYWAUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * WebApp 离线管理器：加载 Profile、触发升级、返回 Manifest 与兼容结果。
 */
class YYOfflineManager {

    /**
     * Filled only while empty and never cleared in this class, so packages installed later are
     * reached through getManifest's disk fallback.
     */
    private val manifestCache = ConcurrentHashMap<String, MXDekManifestEntity>()
    internal val loadingFlag = AtomicBoolean(false)
    private val dekManager = YYOfflineDekManager()
    internal var cachedProfile: MXWebAppsEntity? = null

    @WorkerThread
    fun getManifest(dekId: String): MXDekManifestEntity? {
        // A manifest missing from the cache is read from disk but not added to it.
        var manifest = getManifestMap()[dekId]
        if (manifest == null) {
            manifest = dekManager.loadManifest(dekId)
        }
        return manifest
    }

    @WorkerThread
    fun getManifestMap(): Map<String, MXDekManifestEntity> {
        if (manifestCache.isEmpty()) {
            val profile = getProfile()
            for (wa in profile.webapps ?: return manifestCache) {
                if (!TextUtils.isEmpty(wa.id)) {
                    val manifest = dekManager.loadManifest(wa.id!!)
                    if (manifest != null) manifestCache[wa.id!!] = manifest
                }
            }
        }
        return manifestCache
    }

    @Synchronized
    fun getProfile(): MXWebAppsEntity {
        // An empty cached profile causes the file to be read again.
        if (cachedProfile?.webapps?.isNotEmpty() == true) return cachedProfile!!
        return try {
            val localFile = YYOfflineProfileManager.getProfileFile()
            // A profile read from file is cached even if empty; a null read or an exception
            // returns a new empty profile without caching it.
            YYWAUtils.readJson(localFile, MXWebAppsEntity::class.java)?.apply { cachedProfile = this } ?: MXWebAppsEntity()
        } catch (e: Exception) {
            e.printStackTrace()
            MXWebAppsEntity()
        }
    }

    /**
     * A failed upgrade leaves the saved profile file unchanged.
     */
    internal fun upgradeAndSave(profile: MXWebAppsEntity): Boolean {
        val upgraded = dekManager.upgrade(profile)
        if (upgraded) {
            val json = JSON.toJson(profile)
            YYOfflineProfileManager.writeProfileToLocal(json)
        }
        return upgraded
    }

    /**
     * An app version equal to requiredVersion passes.
     */
    internal fun isAppVersionSufficient(entity: MXWebAppEntity): Boolean {
        val appCode = YYWAUtils.parseVersionCode(AppUtils.getVersionName(YYHybridActivitiesScheduler.getApplicationContext()))
        val required = YYWAUtils.parseVersionCode(entity.requiredVersion)
        return appCode >= required
    }
} // class YYOfflineManager
