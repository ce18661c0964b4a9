/*
 * Builds a fresh Hashtable holding just the one given key-value pair.
 */
package club.daltelio.baselibrary.statistic.utils

import java.util.Hashtable

/**
 * Singleton params
 *
 */
fun singletonParams(key: String, value: Any) = Hashtable<String, Any>().apply {
        put(key, value)
    }
