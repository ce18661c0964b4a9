/*
 * Non-instantiable holder whose private constructor builds a 128-entry string-keyed LruCache.
 */
package com.yy.android.library.kit.util.memorycache;

import androidx.collection.LruCache;

public class SimpleMemoryCache {
    private SimpleMemoryCache() {
        new LruCache<String, Object>(128);
    }
}
