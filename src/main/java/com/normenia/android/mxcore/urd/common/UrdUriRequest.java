/*
 * Request whose path is resolved through MXUrd before UriRequest's constructor sees it, so
 * creating one also initialises the router. putExtra stores one shared Bundle under
 * FIELD_INTENT_EXTRA and returns this for chaining. start sends the request through MXUrd.
 */
package com.normenia.android.mxcore.urd.common;

import android.content.Context;
import android.os.Bundle;

import com.normenia.android.mxcore.urd.MXUrd;
import com.normenia.android.mxcore.urd.core.UriRequest;

/**
 * A request for a urlPattern, which the URD mapping (urd.json) may turn into another path first.
 * Extras go into a Bundle that the handler hands to the page it opens.
 */
public class UrdUriRequest extends UriRequest {

    public static final String FIELD_INTENT_EXTRA = "com.normenia.android.mxcore.urd.activity.intent_extra";

    public UrdUriRequest(Context context, String urlPattern) {
        super(context, MXUrd.urlPatternToPath(context, urlPattern));
    }

    public UrdUriRequest putExtra(String key, String value) {
        Bundle extra = getField(Bundle.class, FIELD_INTENT_EXTRA, null);
        // The Bundle is created on the first putExtra and reused by later ones, so values add up
        // and a repeated key overwrites the earlier value.
        if (extra == null) {
            extra = new Bundle();
            putField(FIELD_INTENT_EXTRA, extra);
        }
        extra.putString(key, value);
        return this;
    }

    public void start() {
        MXUrd.startUri(this);
    }
}
