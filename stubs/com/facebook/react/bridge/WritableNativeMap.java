// Stand-in for React Native: the bridge map, kept in a plain LinkedHashMap (numbers as Double, as the
// native map hands them back). A missing key throws NoSuchKeyException like ReadableNativeMap.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WritableNativeMap implements WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    private Object value(String name) {
        if (!values.containsKey(name)) throw new NoSuchKeyException(name);
        return values.get(name);
    }

    private Object nonNull(String name) {
        Object v = value(name);
        if (v == null) throw new NoSuchKeyException(name);
        return v;
    }

    @Override public boolean hasKey(String name) { return values.containsKey(name); }
    /**
     * A key that is absent gives true here, where React Native's ReadableNativeMap throws
     * NoSuchKeyException.
     */
    @Override public boolean isNull(String name) { return values.get(name) == null; }
    @Override public boolean getBoolean(String name) { return (Boolean) nonNull(name); }
    @Override public double getDouble(String name) { return (Double) nonNull(name); }
    @Override public int getInt(String name) { return ((Double) nonNull(name)).intValue(); }
    @Override public String getString(String name) { return (String) value(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) value(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) value(name); }
    @Override public ReadableType getType(String name) { return ReadableType.of(value(name)); }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> it = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override public boolean hasNextKey() { return it.hasNext(); }
            @Override public String nextKey() { return it.next(); }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new HashMap<>();
        for (String key : values.keySet()) {
            Object v = values.get(key);
            if (v instanceof ReadableMap) v = ((ReadableMap) v).toHashMap();
            else if (v instanceof ReadableArray) v = ((ReadableArray) v).toArrayList();
            out.put(key, v);
        }
        return out;
    }

    @Override public void putNull(String key) { values.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, (double) value); }
    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }
    /**
     * Stores any ReadableMap by reference, so later puts into it show here; React Native's map
     * accepts only a native map or null.
     */
    @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

    @Override
    public void merge(ReadableMap source) {
        values.putAll(((WritableNativeMap) source).values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
