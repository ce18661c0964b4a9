/*
 * Keeps a map from each interface to its keyed implementation classes, filled by put and by a
 * reflective init that load runs once. get and getAll both call load, look up the registrations
 * and pass each one to create. create builds the object and caches it when the registration is
 * marked singleton. All public methods lock on the class, so registration, loading and creation
 * never interleave.
 */
package com.normenia.android.mxcore.mod.service;

import com.normenia.android.mxcore.annotation.ModuleProvider;
import com.normenia.android.mxcore.constant.Const;
import com.normenia.android.mxcore.urd.core.Debugger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of @Module implementations per interface and key. It fills itself on first use by
 * running the generated ServiceLoaderInit. An implementation is made by its static @ModuleProvider
 * method, else by its no-argument constructor; singletons are made once.
 */
public class ServiceLoader {

    /**
     * One registration: the class to build, and whether the built object is cached in instance.
     */
    private static class Impl {
        final Class<?> clazz;
        final boolean singleton;
        Object instance;

        Impl(Class<?> clazz, boolean singleton) {
            this.clazz = clazz;
            this.singleton = singleton;
        }
    }

    /**
     * For each interface, a LinkedHashMap keeps keys in registration order, which getAll follows.
     * Registering the same key again replaces the earlier entry.
     */
    private static final Map<Class<?>, LinkedHashMap<String, Impl>> services = new HashMap<>();
    /**
     * Set before the init runs, so a failed init is never retried.
     */
    private static boolean loaded = false;

    public static synchronized void put(Class<?> iface, String key, Class<?> impl, boolean singleton) {
        LinkedHashMap<String, Impl> impls = services.get(iface);
        if (impls == null) {
            impls = new LinkedHashMap<>();
            services.put(iface, impls);
        }
        impls.put(key, new Impl(impl, singleton));
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        // Marking the registry as loaded before the invoke also makes a nested load call during
        // init return at once.
        loaded = true;
        try {
            // The init class is found by the name in Const. Any failure, such as the class not
            // existing, is logged and leaves only the registrations made by direct put calls.
            Class.forName(Const.SERVICE_LOADER_INIT).getMethod(Const.INIT_METHOD).invoke(null);
        } catch (Exception e) {
            Debugger.i("ServiceLoader: " + Const.SERVICE_LOADER_INIT + " not loaded: " + e);
        }
    }

    public static synchronized <T> T get(Class<T> iface, String key) {
        load();
        LinkedHashMap<String, Impl> impls = services.get(iface);
        Impl impl = impls == null ? null : impls.get(key);
        // Null when the interface or key is unknown, or when create fails.
        return impl == null ? null : create(iface, impl);
    }

    public static synchronized <T> List<T> getAll(Class<T> iface) {
        load();
        List<T> list = new ArrayList<>();
        LinkedHashMap<String, Impl> impls = services.get(iface);
        if (impls != null) {
            for (Impl impl : impls.values()) {
                // Implementations that cannot be created are left out, so the list can be shorter
                // than the registrations.
                T instance = create(iface, impl);
                if (instance != null) {
                    list.add(instance);
                }
            }
        }
        return list;
    }

    /**
     * Runs under the lock held by get or getAll, so a singleton is built at most once.
     */
    private static <T> T create(Class<T> iface, Impl impl) {
        if (impl.instance != null) {
            return iface.cast(impl.instance);
        }
        Object instance = null;
        try {
            // The first static, no-argument method marked @ModuleProvider is used. The order of
            // getDeclaredMethods is not specified, so a class should have only one such method.
            for (Method method : impl.clazz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(ModuleProvider.class)
                        && Modifier.isStatic(method.getModifiers())
                        && method.getParameterTypes().length == 0) {
                    method.setAccessible(true);
                    // A provider that returns null falls through to the constructor.
                    instance = method.invoke(null);
                    break;
                }
            }
            if (instance == null) {
                // Needs a no-argument constructor; setAccessible also allows a private one.
                Constructor<?> constructor = impl.clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            }
        } catch (Exception e) {
            Debugger.i("ServiceLoader: cannot create " + impl.clazz.getName() + ": " + e);
            // A failure is not cached, so the next request tries again.
            return null;
        }
        if (impl.singleton) {
            impl.instance = instance;
        }
        // cast throws ClassCastException if the registered class does not implement iface.
        return iface.cast(instance);
    }
}
