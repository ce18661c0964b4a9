/*
 * Stores each non-null profile as the manager's cached profile and clears the manager's loading
 * flag even when the profile is null.
 */
package com.yy.android.webapp.offline

import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.webapp.offline.entity.MXWebAppsEntity

class ProfileObserver(private val owner: YYOfflineManager) : ValueObserver<MXWebAppsEntity?>() {
    override fun doOnNext(profile: MXWebAppsEntity?) {
        profile?.let { owner.cachedProfile = it }
        owner.loadingFlag.set(false)
    }
}
