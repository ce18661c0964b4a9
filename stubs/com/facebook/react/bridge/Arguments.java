// Stand-in for React Native: builds bridge maps/arrays from plain Java values and back to Bundles,
// with the conversions of the real Arguments (numbers become doubles, nested maps/lists convert).
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects == null) return map;
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            put(map, entry.getKey(), makeNativeObject(entry.getValue()));
        }
        return map;
    }

    static Object makeNativeObject(Object value) {
        if (value == null || value instanceof ReadableMap || value instanceof ReadableArray
                || value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) value;
            return makeNativeMap(m);
        }
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            WritableNativeMap map = new WritableNativeMap();
            for (String key : bundle.keySet()) put(map, key, makeNativeObject(bundle.get(key)));
            return map;
        }
        if (value instanceof List || value.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            if (value instanceof List) {
                for (Object item : (List<?>) value) push(array, makeNativeObject(item));
            } else {
                for (int i = 0; i < Array.getLength(value); i++) push(array, makeNativeObject(Array.get(value, i)));
            }
            return array;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }

    private static void put(WritableNativeMap map, String key, Object v) {
        if (v == null) map.putNull(key);
        else if (v instanceof Boolean) map.putBoolean(key, (Boolean) v);
        else if (v instanceof Double) map.putDouble(key, (Double) v);
        else if (v instanceof String) map.putString(key, (String) v);
        else if (v instanceof ReadableMap) map.putMap(key, (ReadableMap) v);
        else map.putArray(key, (ReadableArray) v);
    }

    private static void push(WritableNativeArray array, Object v) {
        if (v == null) array.pushNull();
        else if (v instanceof Boolean) array.pushBoolean((Boolean) v);
        else if (v instanceof Double) array.pushDouble((Double) v);
        else if (v instanceof String) array.pushString((String) v);
        else if (v instanceof ReadableMap) array.pushMap((ReadableMap) v);
        else array.pushArray((ReadableArray) v);
    }

    public static Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) return null;
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator it = readableMap.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (readableMap.getType(key)) {
                case Null: bundle.putString(key, null); break;
                case Boolean: bundle.putBoolean(key, readableMap.getBoolean(key)); break;
                case Number: bundle.putDouble(key, readableMap.getDouble(key)); break;
                case String: bundle.putString(key, readableMap.getString(key)); break;
                case Map: bundle.putBundle(key, toBundle(readableMap.getMap(key))); break;
                case Array: bundle.putSerializable(key, new ArrayList<>(readableMap.getArray(key).toArrayList())); break;
            }
        }
        return bundle;
    }
}
