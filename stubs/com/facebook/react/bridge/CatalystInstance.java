// Stand-in for React Native: the bridge instance. No JS engine runs here, so "loading" a script
// reads it (a missing or unreadable script fails as it would in the engine) and records its source
// URL; calls to JS modules are recorded in jsCalls; native modules are looked up by name as the
// bridge does for a JS call.
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {
    /** One call made from native code to a JS module (e.g. an emitted event). */
    public static class JSCall {
        public final Class<?> module;
        public final String method;
        public final Object[] args;

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }
    }

    public final List<JSCall> jsCalls = Collections.synchronizedList(new ArrayList<JSCall>());
    public final List<String> loadedScripts = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, Object> mJSModules = new LinkedHashMap<>();

    public CatalystInstance(Collection<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            mNativeModules.put(module.getName(), module);
        }
    }

    /**
     * loadSynchronously is ignored, and the script is read at once on the calling thread; React
     * Native passes both to its native loader.
     */
    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        String path = assetURL.startsWith("assets://") ? assetURL.substring("assets://".length()) : assetURL;
        try {
            readFully(assetManager.open(path));
        } catch (IOException e) {
            throw new RuntimeException("Unable to load script from assets: " + assetURL, e);
        }
        loadedScripts.add(assetURL);
    }

    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        try {
            readFully(new FileInputStream(fileName));
        } catch (IOException e) {
            throw new RuntimeException("Unable to load script from file: " + fileName, e);
        }
        loadedScripts.add(sourceURL);
    }

    private static void readFully(InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the script text is only read; there is no engine to evaluate it
            }
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        Object module = mJSModules.get(jsInterface);
        if (module == null) {
            module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                    : jsInterface.getName();
                        }
                        jsCalls.add(new JSCall(jsInterface, method.getName(), args));
                        return null;
                    });
            mJSModules.put(jsInterface, module);
        }
        return (T) module;
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }
}
