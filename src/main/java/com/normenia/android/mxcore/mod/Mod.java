/*
 * Static entry points for modules, passed on to ServiceLoader. getModule returns the
 * implementation registered under a key, or null when there is none or it cannot be made.
 * getAllModules returns every implementation that could be made, in registration order.
 */
package com.normenia.android.mxcore.mod;

import com.normenia.android.mxcore.mod.service.ServiceLoader;

import java.util.List;

/**
 * Module discovery: the implementations registered for an interface by the generated ServiceInit_*
 * classes.
 */
public final class Mod {

    private Mod() {
    }

    public static <T> T getModule(Class<T> clazz, String key) {
        return ServiceLoader.get(clazz, key);
    }

    public static <T> List<T> getAllModules(Class<T> clazz) {
        return ServiceLoader.getAll(clazz);
    }
}
