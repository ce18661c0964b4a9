// Stand-in for React Native: the React context of the stand-in host. JS modules and native modules
// come from its CatalystInstance; the current activity is the one the host was last resumed with.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
    private CatalystInstance mCatalystInstance;
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    public CatalystInstance getCatalystInstance() {
        return mCatalystInstance;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (mCatalystInstance == null) {
            throw new IllegalStateException("Tried to access a JS module before the React instance was fully set up.");
        }
        return mCatalystInstance.getJSModule(jsInterface);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    /**
     * This only records the activity; React Native also calls the context's lifecycle event
     * listeners, which this stub has none of.
     */
    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }
}
