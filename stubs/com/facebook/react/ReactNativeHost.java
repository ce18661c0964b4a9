// Stand-in for React Native: owns the one ReactInstanceManager of the app, built from getPackages().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * Nothing here reads this; React Native's host passes it to the instance manager to turn on
     * developer support.
     */
    public abstract boolean getUseDeveloperSupport();
}
