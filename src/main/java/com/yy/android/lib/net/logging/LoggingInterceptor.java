/*
 * OkHttp interceptor that adds configured headers and query parameters to each request, then, when
 * debug is on and the level is not NONE, prints the request and response through Printer. Requests
 * and responses whose subtype contains json, xml, plain or html are printed with their body;
 * others without. Printing runs on the configured executor if one is set, otherwise inline on the
 * calling thread. In mock mode, reached only with logging active, it skips the network, sleeps,
 * and answers 200 with a body from the BufferListener. All settings live in the Builder, held by
 * reference.
 */
package com.yy.android.lib.net.logging;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {

    /**
     * Kept by reference, so changes to the builder's header and parameter maps after build() still
     * apply to later requests.
     */
    private Builder config;
    /**
     * Copied once at construction; toggling debug on the builder afterwards has no effect on this
     * interceptor.
     */
    private boolean loggingEnabled;

    private LoggingInterceptor(Builder builder) {
        this.config = builder;
        this.loggingEnabled = builder.isDebugEnabled();
    }

    /**
     * Each task captures the builder and request so the executor can print whenever it runs the
     * task.
     */
    private static Runnable createRequestLogTask(final Builder builder, final Request request) {
        return new Runnable() {
            @Override
            public void run() {
                Printer.printRequest(builder, request);
            }

        };
    }

    private static Runnable createRequestBodyLogTask(final Builder builder, final Request request) {
        return new Runnable() {
            @Override
            public void run() {
                Printer.printTextRequest(builder, request);
            }

        };
    }

    /**
     * Takes plain values already read from the response, so running the task never touches the
     * response itself.
     */
    private static Runnable createResponseLogTask(final Builder builder, final long tookMillis, final boolean
        isSuccessful, final int code, final String headers, final List<String> segments, final String message) {
        return new Runnable() {


            @Override
            public void run() {
                Printer.printResponse(builder, tookMillis, isSuccessful, code, headers, segments, message);
            }

        };
    }

    private static Runnable createResponseBodyLogTask(final Builder builder, final long tookMillis, final boolean
        isSuccessful, final int code, final String headers, final String bodyString, final List<String> segments,
                                                      final String message, final String responseUrl) {
        return new Runnable() {


            @Override
            public void run() {
                Printer.printTextResponse(builder, tookMillis, isSuccessful, code, headers, bodyString, segments,
                    message, responseUrl);
            }

        };
    }

    /**
     * Substring match on the subtype, so both json and vnd.api+json count as text; a null subtype
     * gives false and routes to the body-less printers.
     */
    private boolean isTextContentType(String contentType) {

        return contentType != null && (contentType.contains("json") || contentType.contains("xml") || contentType
            .contains("plain") || contentType.contains("html"));
    }


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // addHeader appends, so a name already on the request ends up with two values instead of
        // being replaced.
        HashMap<String, String> headers = config.getRequestHeaders();
        if (headers.size() > 0) {
            Request.Builder requestBuilder = request.newBuilder();
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
            request = requestBuilder.build();
        }
        HashMap<String, String> params = config.getQueryParams();
        if (params.size() > 0) {
            // Parsing the full URL string against itself yields a builder for the same URL;
            // addQueryParameter then appends, so an existing key appears twice.
            HttpUrl.Builder urlBuilder = request.url().newBuilder(request.url().toString());
            for (String key : params.keySet()) {
                urlBuilder.addQueryParameter(key, params.get(key));
            }
            request = request.newBuilder().url(urlBuilder.build()).build();
        }

        // Headers and parameters are added even with logging off; this early return also means
        // mock mode never runs without logging.
        if (!this.loggingEnabled || (this.config.getLevel() == Level.NONE)) {
            return chain.proceed(request);
        }

        RequestBody requestBody = request.body();
        String subtype = null;
        // The subtype is the part after the slash, for example json for application/json.
        if (requestBody != null && requestBody.contentType() != null) {
            subtype = requestBody.contentType().subtype();
        }

        Response response;

        // With no executor, printing happens inline before the request proceeds, adding to the
        // caller's latency.
        Executor executor = this.config.executor;
        boolean isTextContentType = isTextContentType(subtype);
        if (isTextContentType) {
            if (executor != null) {
                executor.execute(createRequestBodyLogTask(config, request));
            } else {
                Printer.printTextRequest(this.config, request);
            }
        } else {
            if (executor != null) {
                executor.execute(createRequestLogTask(config, request));
            } else {
                Printer.printRequest(this.config, request);
            }
        }

        // Timing starts after the request is printed, so inline printing is not counted in the
        // elapsed time.
        long start = System.nanoTime();

        // chain.proceed is never called here; an interrupt during the delay only prints its trace
        // and the mock answer is still built.
        if (config.mockEnabled) {
            try {
                TimeUnit.MILLISECONDS.sleep(config.mockDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // bufferListener must be set for this path, and the mock records the original chain
            // request, not the copy with added headers and parameters.
            response = new Response.Builder().body(ResponseBody.create(
                MediaType.parse("application/json"), this.config.bufferListener.formatRequestBody(request)))
                .request(
                    chain.request())
                .protocol(Protocol.HTTP_2)
                .message
                    ("Mock")
                .code(200)
                .build();
        } else {
            response = chain.proceed(request);
        }

        // Covers the mock delay or the network call; toMillis truncates, so 1,500,000 ns becomes 1
        // ms.
        long tookMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        // Segments come from the rewritten request and stay percent-encoded.
        List<String> segments = request.url().encodedPathSegments();

        String responseHeaders = response.headers().toString();
        int statusCode = response.code();
        boolean isSuccessful = response.isSuccessful();
        String message = response.message();

        ResponseBody responseBody = response.body();
        MediaType contentType = responseBody.contentType();
        subtype = contentType != null ? contentType.subtype() : null;
        //check textContentType
        isTextContentType = isTextContentType(subtype);
        Response ret = null;
        if (isTextContentType) {
            // Reads the whole body into memory, so large text responses are buffered in full.
            String bodyString = responseBody.string();
            // Formatting runs on the calling thread even when printing is handed to the executor.
            bodyString = Printer.formatBody(bodyString);
            String responseUrl = response.request().url().toString();
            if (executor != null) {
                executor.execute(createResponseBodyLogTask(config, tookMillis, isSuccessful, statusCode,
                    responseHeaders, bodyString, segments, message, responseUrl));
            } else {
                Printer.printTextResponse(config, tookMillis, isSuccessful, statusCode,
                    responseHeaders, bodyString, segments, message, responseUrl);
            }
            // the body was consumed above, so it is replaced by the formatted copy
            ResponseBody body = ResponseBody.create(contentType, bodyString);
            ret = response.newBuilder().body(body).build();
        } else {
            if (executor != null) {
                executor.execute(createResponseLogTask(config, tookMillis, isSuccessful, statusCode,
                    responseHeaders, segments, message));
            } else {
                Printer.printResponse(config, tookMillis, isSuccessful, statusCode,
                    responseHeaders, segments, message);
            }
            // Non-text responses go back untouched, with their body still unread.
            ret = response;
        }

        return ret;
    }


    /**
     * Holds the configuration shared between the interceptor and the printer.
     */
    public static class Builder {

        /**
         * Used whenever the request or response tag is null or empty.
         */
        private static String DEFAULT_TAG = "LoggingI";
        private boolean debug = false;

        /**
         * Log.INFO equals 4, the value LogHelper logs at INFO.
         */
        private int logPriority = Log.INFO;
        /**
         * BASIC by default, so logging is active as soon as debug is enabled.
         */
        private Level level = Level.BASIC;
        private Logger logger;

        private String requestTag;

        private String responseTag;

        /**
         * Returned by reference and read on every intercept, so entries added later affect later
         * requests.
         */
        private final HashMap<String, String> requestHeaders = new HashMap<String, String>();

        private final HashMap<String, String> queryParams = new HashMap<String, String>();
        /**
         * Null by default, which makes all printing run inline.
         */
        private Executor executor;

        private BufferListener bufferListener;
        /**
         * Read only when logging is active; otherwise requests always go to the network.
         */
        private boolean mockEnabled;
        private long mockDelayMillis;


        int getLogPriority() {
            return this.logPriority;
        }

        HashMap<String, String> getQueryParams() {
            return queryParams;
        }

        boolean isDebugEnabled() {
            return debug;
        }

        Level getLevel() {
            return level;
        }

        Logger getLogger() {
            return logger;
        }

        /**
         * true selects the request tag, false the response tag; either falls back to DEFAULT_TAG
         * when null or empty.
         */
        String getTag(boolean request) {
            if (request) {
                return TextUtils.isEmpty(this.requestTag) ? DEFAULT_TAG : this.requestTag;
            }
            return TextUtils.isEmpty(this.responseTag) ? DEFAULT_TAG : this.responseTag;
        }

        HashMap<String, String> getRequestHeaders() {
            return requestHeaders;
        }

        /**
         * Must be true for any printing or mock response; read once when build() creates the
         * interceptor.
         */
        public Builder loggable(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /**
         * Sets the request and the response tag together.
         */
        public Builder tag(String tag) {
            this.requestTag = tag;
            this.responseTag = tag;
            return this;
        }

        /**
         * Interceptors built from the same builder share its maps and settings, apart from the
         * debug flag each copies at construction.
         */
        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }

    }
}
