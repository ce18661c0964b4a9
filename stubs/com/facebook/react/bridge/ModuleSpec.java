// Stand-in for React Native: a module class paired with a deferred factory (lazy packages).
package com.facebook.react.bridge;

import javax.inject.Provider;

public class ModuleSpec {
    private final Provider<? extends NativeModule> mProvider;

    private ModuleSpec(Provider<? extends NativeModule> provider) {
        mProvider = provider;
    }

    public static ModuleSpec nativeModuleSpec(Class<? extends NativeModule> type, Provider<? extends NativeModule> provider) {
        // This drops type, which React Native's ModuleSpec keeps.
        return new ModuleSpec(provider);
    }

    public Provider<? extends NativeModule> getProvider() {
        return mProvider;
    }
}
