// Stand-in for React Native: builds and drops the native views of one JS component.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class ViewManager<T extends View> implements NativeModule {

    /** How the UI manager builds a view of this component. */
    public final T createView(ThemedReactContext reactContext) {
        // Only calls createViewInstance; React Native's createView also calls addEventEmitters on
        // the new view.
        return createViewInstance(reactContext);
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map<String, Object> getExportedViewConstants() {
        return null;
    }
}
