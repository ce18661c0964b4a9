package com.yy.android.library.kit.util.applifecycle;

import android.app.Activity;

/**
 * Receives the app-wide activity events that AppContext dispatches.
 */
public interface AppActivityLifeCycleCallback {

    void onActivityResumed(Activity activity);

    /**
     * @param top true when the app came to the foreground, false when its last activity stopped
     */
    void onForegroundChanged(boolean top, Activity activity);
}
