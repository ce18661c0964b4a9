package com.yy.android.library.kit.util.applifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application context and the current activity, for code that has neither at hand. It sets
 * itself up on first use from the running Application, so nobody has to initialise it.
 */
public class AppContext {

    public static final AppContext instance = new AppContext();

    private static Application app;
    private static ActivitiesLifecycle lifecycle;

    private WeakReference<Activity> currentActivity;

    public static synchronized Context getContext() {
        if (app == null) {
            app = Utils.getApp();
            lifecycle = new ActivitiesLifecycle();
            lifecycle.startedCount = ActivityUtils.getTopActivity() != null && AppUtils.isAppForeground() ? 1 : 0;
            instance.currentActivity = new WeakReference<>(ActivityUtils.getTopActivity());
            app.registerActivityLifecycleCallbacks(lifecycle);
        }
        return app;
    }

    public static ActivitiesLifecycle getActivitiesLifecycle() {
        getContext();
        return lifecycle;
    }

    public Activity getCurrentActivity() {
        getContext();
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Tracks the resumed activity and the number of started ones, and hands the events on to the
     * registered callbacks.
     */
    public static class ActivitiesLifecycle implements Application.ActivityLifecycleCallbacks {
        private final CopyOnWriteArrayList<AppActivityLifeCycleCallback> callbacks = new CopyOnWriteArrayList<>();
        private int startedCount;

        public void registerCallback(AppActivityLifeCycleCallback callback) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        public void unregisterCallback(AppActivityLifeCycleCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            instance.currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedCount++ == 0) {
                for (AppActivityLifeCycleCallback callback : callbacks) {
                    callback.onForegroundChanged(true, activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            instance.currentActivity = new WeakReference<>(activity);
            for (AppActivityLifeCycleCallback callback : callbacks) {
                callback.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount > 0 && --startedCount == 0) {
                for (AppActivityLifeCycleCallback callback : callbacks) {
                    callback.onForegroundChanged(false, activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (instance.getCurrentActivity() == activity) {
                instance.currentActivity = null;
            }
        }
    }
}
