/*
 * Runs app start-up in stages. When the base context is attached, MultiDex is installed unless
 * shouldUseMultiDex is overridden to return false. onCreate then calls preInit in every process.
 * Only in the process named after the package does it go on to call initOnMainProcess on the
 * calling thread, followed by initOnBackground on the RxJava io scheduler.
 */
package com.cyvarel.android.library.style.view;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.multidex.MultiDex;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

public abstract class BaseApplication extends Application {


    @Nullable
    private String getProcessNameByPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private void init() {
        preInit();
        if (isMainProcess()) {
            initOnMainProcess();
            // The background task is scheduled only after initOnMainProcess has returned.
            Schedulers.io().scheduleDirect(this::initOnBackground);
        }
    }

    private boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        String process = getProcessNameByPid(getApplicationContext(), pid);
        // Secondary processes have the package name plus a suffix, so they fail this comparison; a
        // null process name also yields false.
        return getPackageName().equalsIgnoreCase(process);
    }

    public boolean shouldUseMultiDex() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (shouldUseMultiDex()) {
            MultiDex.install(this);
        }
    }

    @WorkerThread
    public abstract void initOnBackground();

    public abstract void initOnMainProcess();

    public abstract void preInit();

    @Override
    @CallSuper
    public void onCreate() {
        super.onCreate();
        init();
    }
}
