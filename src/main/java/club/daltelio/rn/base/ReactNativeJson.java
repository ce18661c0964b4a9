/*
 * Translates data crossing the React Native bridge into org.json trees and back. toJsonObject and
 * toJsonArray walk a ReadableMap or ReadableArray by its type tags and call each other for nested
 * maps and arrays. toWritableMap and toWritableArray do the reverse, using instanceof checks on
 * the JSON values. No state is shared, so the methods can be called in any order.
 */
package club.daltelio.rn.base;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between the React Native bridge maps/arrays and org.json objects. A null map or array
 * gives an empty JSON object or array; JSON null becomes a bridge null.
 */
public class ReactNativeJson {

    /**
     * Keys are copied in the iterator's order. Each value is read with the getter that matches its
     * reported type, so a nested map becomes a nested JSONObject through the mutual recursion with
     * toJsonArray.
     */
    public static JSONObject toJsonObject(ReadableMap readableMap) {
        JSONObject object = new JSONObject();
        if (readableMap == null) {
            return object;
        }
        try {
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                switch (readableMap.getType(key)) {
                    case Null: object.put(key, JSONObject.NULL); break;
                    case Boolean: object.put(key, readableMap.getBoolean(key)); break;
                    // Every bridge number is read as a double, so an integer 3 sent from JS is
                    // stored as 3.0.
                    case Number: object.put(key, readableMap.getDouble(key)); break;
                    case String: object.put(key, readableMap.getString(key)); break;
                    case Map: object.put(key, toJsonObject(readableMap.getMap(key))); break;
                    case Array: object.put(key, toJsonArray(readableMap.getArray(key))); break;
                }
            }
        } catch (JSONException e) {
            // JSONException is a checked exception, and rethrowing it unchecked keeps these
            // methods free of throws clauses. org.json's put raises it for a NaN or infinite
            // double.
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public static JSONArray toJsonArray(ReadableArray readableArray) {
        JSONArray array = new JSONArray();
        if (readableArray == null) {
            return array;
        }
        try {
            // Index order is kept, so the JSON array matches the bridge array element for element.
            for (int i = 0; i < readableArray.size(); i++) {
                switch (readableArray.getType(i)) {
                    case Null: array.put(JSONObject.NULL); break;
                    case Boolean: array.put(readableArray.getBoolean(i)); break;
                    case Number: array.put(readableArray.getDouble(i)); break;
                    case String: array.put(readableArray.getString(i)); break;
                    case Map: array.put(toJsonObject(readableArray.getMap(i))); break;
                    case Array: array.put(toJsonArray(readableArray.getArray(i))); break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return array;
    }

    /**
     * jsonObject must not be null; unlike toJsonObject, there is no empty fallback here.
     */
    public static WritableMap toWritableMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        java.util.Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get returns JSONObject.NULL for a JSON null, which matches none of the instanceof
            // checks and ends in putNull. Integer, Long and Double all pass the Number check and
            // are sent as doubles.
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) map.putMap(key, toWritableMap((JSONObject) value));
            else if (value instanceof JSONArray) map.putArray(key, toWritableArray((JSONArray) value));
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof String) map.putString(key, (String) value);
            else map.putNull(key);
        }
        return map;
    }

    public static WritableArray toWritableArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        // Mirrors toWritableMap element by element and keeps order. Nested values recurse back
        // into toWritableMap.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) array.pushMap(toWritableMap((JSONObject) value));
            else if (value instanceof JSONArray) array.pushArray(toWritableArray((JSONArray) value));
            else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
            else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
            else if (value instanceof String) array.pushString((String) value);
            else array.pushNull();
        }
        return array;
    }
}
