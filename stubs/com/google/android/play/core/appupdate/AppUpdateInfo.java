package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Stand-in for Google Play Core in-app updates (not served): there is no Play Store on this
 * machine, so the update info always reports that no update is available.
 */
public class AppUpdateInfo {
    private final String packageName;

    AppUpdateInfo(String packageName) {
        this.packageName = packageName;
    }

    public String packageName() {
        return packageName;
    }

    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
