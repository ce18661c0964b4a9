/*
 * Compares two bundles key by key, recursing into nested bundles and using equals for every other
 * value, so the result is true only when both hold the same keys with matching values.
 */
package club.daltelio.utils

import android.os.Bundle

/**
 * Bundle helper utilities.
 */
object BundleUtils {
    /**
     * Deep equality for [Bundle]s, recursively comparing nested bundles.
     */
    fun areEqual(one: Bundle, two: Bundle): Boolean {
        // Different sizes mean different key sets, so this returns false before any values are
        // read.
        if (one.size() != two.size()) {
            return false
        }
        // The union of both key sets, so a key present in only one bundle is caught by the
        // containsKey check below.
        val keys = HashSet(one.keySet())
        keys.addAll(two.keySet())
        for (key in keys) {
            if (!one.containsKey(key) || !two.containsKey(key)) {
                return false
            }
            val value1 = one.get(key)
            val value2 = two.get(key)
            if (value1 is Bundle && value2 is Bundle) {
                if (!areEqual(value1, value2)) {
                    return false
                }
            } else if (value1 != null ) {
                if(value1 != value2){
                    return false
                }
            } else  if (value2 != null) {
                return false
            }
        }
        return true
    }
}
