package com.google.android.play.core.install;

/**
 * Stand-in for Google Play Core in-app updates (not served): there is no Play Store on this
 * machine, so the update info always reports that no update is available.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
