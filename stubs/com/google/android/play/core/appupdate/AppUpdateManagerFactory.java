package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Core in-app updates (not served): there is no Play Store on this
 * machine, so the update info always reports that no update is available.
 */
public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        final String packageName = context.getPackageName();
        return new AppUpdateManager() {
            private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return Task.forResult(new AppUpdateInfo(packageName));
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
                listeners.remove(listener);
            }

            @Override
            public Task<Void> completeUpdate() {
                return Task.forResult(null);
            }
        };
    }
}
