package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the Facebook SDK: the application it runs in. */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        // Unlike the Facebook SDK, this does not check that the SDK was initialized.
        return ActivityThread.currentApplication();
    }
}
