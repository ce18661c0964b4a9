// Stand-in for React Native: builder for the constant maps handed to JS.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static final class Builder<K, V> {
        private final Map<K, V> mMap = new HashMap<>();

        public Builder<K, V> put(K k, V v) {
            mMap.put(k, v);
            return this;
        }

        /**
         * Puts and builds after build go through; React Native's builder throws
         * IllegalStateException then.
         */
        public Map<K, V> build() {
            return mMap;
        }
    }
}
