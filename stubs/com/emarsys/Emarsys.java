package com.emarsys;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.emarsys.config.EmarsysConfig;
import com.emarsys.core.api.result.CompletionListener;
import com.emarsys.predict.Predict;

import java.util.Map;

/**
 * Stand-in for the Emarsys SDK (not served). It keeps the setup and the contact in memory and
 * logs what would be sent; nothing leaves the process. Calls before setup fail through their
 * listener, as the SDK's do.
 */
public final class Emarsys {
    private static EmarsysConfig config;
    private static Integer contactFieldId;
    private static String contactFieldValue;
    private static final Predict predict = new Predict();

    public static void setup(EmarsysConfig emarsysConfig) {
        config = emarsysConfig;
    }

    public static void setContact(int fieldId, String fieldValue, CompletionListener listener) {
        if (config == null) {
            listener.onCompleted(new IllegalStateException("Emarsys is not set up"));
            return;
        }
        contactFieldId = fieldId;
        contactFieldValue = fieldValue;
        listener.onCompleted(null);
    }

    public static void trackDeepLink(Activity activity, Intent intent, CompletionListener listener) {
        Log.d("Emarsys", "deep link " + intent.getData());
        listener.onCompleted(config == null ? new IllegalStateException("Emarsys is not set up") : null);
    }

    public static void trackCustomEvent(String eventName, Map<String, String> eventAttributes) {
        Log.d("Emarsys", "custom " + eventName + " " + eventAttributes + " contact " + contactFieldId);
    }

    public static Predict getPredict() {
        return predict;
    }
}
