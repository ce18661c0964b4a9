// Stand-in for React Native: the bridge array, kept in a plain ArrayList (numbers as Double).
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    @Override public int size() { return values.size(); }
    @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }
    @Override public double getDouble(int index) { return (Double) values.get(index); }
    @Override public int getInt(int index) { return ((Double) values.get(index)).intValue(); }
    @Override public String getString(int index) { return (String) values.get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) values.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
    @Override public ReadableType getType(int index) { return ReadableType.of(values.get(index)); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object v : values) {
            if (v instanceof ReadableMap) v = ((ReadableMap) v).toHashMap();
            else if (v instanceof ReadableArray) v = ((ReadableArray) v).toArrayList();
            out.add(v);
        }
        return out;
    }

    @Override public void pushNull() { values.add(null); }
    @Override public void pushBoolean(boolean value) { values.add(value); }
    @Override public void pushDouble(double value) { values.add(value); }
    @Override public void pushInt(int value) { values.add((double) value); }
    @Override public void pushString(String value) { values.add(value); }
    /**
     * Stores whatever array is passed, by reference, so later pushes into it show here; React
     * Native's array accepts only a native array or null.
     */
    @Override public void pushArray(ReadableArray array) { values.add(array); }
    @Override public void pushMap(ReadableMap map) { values.add(map); }

    @Override
    public String toString() {
        return values.toString();
    }
}
