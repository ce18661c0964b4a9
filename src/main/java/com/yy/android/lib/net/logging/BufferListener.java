/*
 * Callback that turns a request into a string; the logging interceptor's mock mode uses its result
 * as the JSON body of the fake response.
 */
package com.yy.android.lib.net.logging;

import java.io.IOException;

import okhttp3.Request;

public interface BufferListener {

    String formatRequestBody(Request request) throws IOException;
}
