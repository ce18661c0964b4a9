// Stand-in for React Native: the root view a React app is started in. Without a JS engine it shows
// a plain placeholder naming the module it was started with. Like the real root view it gets its
// root tag (also its view id: 1, 11, 21, ...) once attached to the React context.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private static int sNextRootViewTag = 1;

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private int mRootViewTag;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * initialProperties is ignored here; React Native hands it to the JS app as its initial props.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        if (mReactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
        }
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachRootView(this);
    }

    void onAttachedToContext() {
        synchronized (ReactRootView.class) {
            if (mRootViewTag == 0) {
                mRootViewTag = sNextRootViewTag;
                sNextRootViewTag += 10;
            }
        }
        setId(mRootViewTag);
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("React Native page: " + mJSModuleName);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
        removeAllViews();
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }
}
