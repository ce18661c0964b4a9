/*
 * Merges the remote profile with the built-in and local profiles, choosing for each webapp id the
 * entry with the highest build code. The result goes to the manager for upgrade and saving. Being
 * an RxJava Function, it runs inside whatever stream applies it.
 */
package com.yy.android.webapp.offline

import android.text.TextUtils
import android.util.ArrayMap
import com.yy.android.webapp.offline.entity.MXWebAppEntity
import com.yy.android.webapp.offline.entity.MXWebAppsEntity
import io.reactivex.functions.Function
import java.util.ArrayList

internal class MergeProfileFunction(private val outer: YYOfflineManager, private val localProfile: MXWebAppsEntity) : Function<MXWebAppsEntity, MXWebAppsEntity> {
    override fun apply(profile: MXWebAppsEntity): MXWebAppsEntity {
// 远端包
        val webAppMap = profile.toWebappsMap()
        val profileBuiltIn = YYOfflineProfileManager.loadBuiltInProfile()
// 内置包
        val webAppBuiltInMap: ArrayMap<String?, MXWebAppEntity>? = profileBuiltIn?.toWebappsMap()
// 本地包
        val webAppLocalMap = localProfile.toWebappsMap()
        val dekIds = ArrayList<String>()
        // Collects each non-blank id once, in the order remote, built-in, local, so an id found in
        // any source is considered.
        profile.webapps?.forEach { if (!TextUtils.isEmpty(it.id) && !dekIds.contains(it.id)) dekIds.add(it.id!!) }
        profileBuiltIn?.webapps?.forEach { if (!TextUtils.isEmpty(it.id) && !dekIds.contains(it.id)) dekIds.add(it.id!!) }
        localProfile.webapps?.forEach { if (!TextUtils.isEmpty(it.id) && !dekIds.contains(it.id)) dekIds.add(it.id!!) }
        val newWebAppsProfile = MXWebAppsEntity()
        newWebAppsProfile.webapps = ArrayList()
        for (dekId in dekIds) {
            val remote = webAppMap[dekId]
            val remoteBuildCode = remote?.buildCode ?: -1
            val builtIn = webAppBuiltInMap?.get(dekId)
            val builtInBuildCode = builtIn?.buildCode ?: -1
            // A local entry that needs a newer app version counts as absent, with build code -1.
            val local = webAppLocalMap[dekId]?.run { if (outer.isAppVersionSufficient(this)) this else null }
            val localBuildCode = local?.buildCode ?: -1
            // 内置包或本地包比远端包新时，取两者中较新的一个
            val target = if (localBuildCode > remoteBuildCode || builtInBuildCode > remoteBuildCode) {
                if (builtInBuildCode >= localBuildCode) builtIn else local
            } else remote
            // Null when no source yields an entry, for example an id found only in a local entry
            // rejected above; such ids are left out.
            target?.let { newWebAppsProfile.webapps!!.add(it) }
        }
        outer.upgradeAndSave(newWebAppsProfile)
        // Returns the merged profile when upgradeAndSave reports success, otherwise the remote
        // profile given to apply.
        return if (outer.upgradeAndSave(newWebAppsProfile)) newWebAppsProfile else profile
    }
}
