/*
 * Writes messages to the Android log at info level under the MXCore tag.
 */
package com.normenia.android.mxcore.urd.core;

import android.util.Log;

public class Debugger {

    public static void i(String msg) {
        Log.i("MXCore", msg);
    }
}
