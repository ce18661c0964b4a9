/*
 * Carries the context, the parsed uri and a map of loosely typed fields between the router and its
 * handlers. Handlers write fields with putField and read them back with a type and a default.
 */
package com.normenia.android.mxcore.urd.core;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

/**
 * A uri to open from a context, with named fields that handlers read.
 */
public class UriRequest {

    private final Context context;
    private final Uri uri;
    private final HashMap<String, Object> fields = new HashMap<>();

    public UriRequest(Context context, String uri) {
        this.context = context;
        // A null string is parsed as an empty uri, so a null input still gives a Uri object.
        this.uri = Uri.parse(uri == null ? "" : uri);
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public <T> T getField(Class<T> clazz, String key, T defaultValue) {
        Object value = fields.get(key);
        // A missing key, a null value or a value of another type all give defaultValue. For
        // example, a stored Integer read with String.class returns the default.
        return clazz.isInstance(value) ? clazz.cast(value) : defaultValue;
    }

    public void putField(String key, Object value) {
        fields.put(key, value);
    }
}
