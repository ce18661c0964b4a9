/*
 * Wraps one shared Gson instance for parsing JSON arrays into typed lists and for turning objects
 * into JSON text.
 */
package com.normenia.android.mxcore.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MXCoreJSON {

    private static final Gson gson = new Gson();

    /**
     * A JSON array as a list of clazz, or null when the text does not parse.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        try {
            // getParameterized builds the List<clazz> type at runtime, because a plain Class
            // cannot carry the element type of the list.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
            // Parse errors are printed and swallowed, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }

    public static String toJSONString(Object obj) {
        return gson.toJson(obj);
    }
}
