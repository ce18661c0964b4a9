// Stand-in for React Native: read side of a bridge array (plain Java list underneath).
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Lacks isNull and getDynamic, unlike React Native's ReadableArray.
 */
public interface ReadableArray {
    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);

    ArrayList<Object> toArrayList();
}
