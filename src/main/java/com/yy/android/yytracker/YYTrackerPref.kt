/*
 * Lazily built shared-preferences wrapper whose file name joins the package name with the config's
 * env, so each environment keeps separate data. The env is read on first access.
 */
package com.yy.android.yytracker

import com.yy.android.library.kit.util.SharedPreferencesManager
import com.yy.android.library.kit.util.applifecycle.AppContext

class YYTrackerPref private constructor() {

    private val prefs: SharedPreferencesManager.SharedPreferencesWrap = SharedPreferencesManager.getPreferencesWrap(
        AppContext.getContext(),
        AppContext.getContext().packageName + ".yytracker#" + YYTracker.instance.config().env
    )

    companion object {
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            YYTrackerPref().prefs
        }
    }

}
