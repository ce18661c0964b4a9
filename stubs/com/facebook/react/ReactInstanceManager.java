// Stand-in for React Native: builds the React context from the packages (every listed native
// module and view manager is created, as without generated module info) and follows the host
// lifecycle. There is no JS engine: the context is created at once on the calling thread, and
// root views show a placeholder (see ReactRootView).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        if (mHasStartedCreatingInitialContext) return;
        mHasStartedCreatingInitialContext = true;
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
            modules.addAll(reactPackage.createViewManagers(context));
        }
        context.initializeWithInstance(new CatalystInstance(modules));
        if (mCurrentActivity != null) context.onHostResume(mCurrentActivity);
        mCurrentReactContext = context;
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) rootView.onAttachedToContext();
        for (ReactInstanceEventListener listener : mListeners) listener.onReactContextInitialized(context);
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        if (mCurrentReactContext != null) rootView.onAttachedToContext();
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) mCurrentReactContext.onHostResume(activity);
    }

    /**
     * This only checks the activity; React Native also passes the pause on to the React context's
     * lifecycle listeners, which this stub lacks.
     */
    public void onHostPause(Activity activity) {
        if (mCurrentActivity != null && activity != mCurrentActivity) {
            throw new AssertionError("Pausing an activity that is not the current activity");
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) mCurrentReactContext.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No native module of this app registers for activity results, so there is nothing to hand on.
    }

    public void showDevOptionsDialog() {
        // The developer menu belongs to the JS dev support, which has no engine to talk to here.
    }
}
