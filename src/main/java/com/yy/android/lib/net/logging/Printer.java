package com.yy.android.lib.net.logging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Request;
import okio.Buffer;

/**
 * Writes the request and response summaries of LoggingInterceptor: headers from the HEADERS level
 * on, bodies at BODY.
 */
class Printer {

    private static final String LINE = "\n";

    private Printer() {
    }

    static void printRequest(LoggingInterceptor.Builder builder, Request request) {
        log(builder, true, requestLine(builder, request));
    }

    static void printTextRequest(LoggingInterceptor.Builder builder, Request request) {
        String text = requestLine(builder, request);
        if (builder.getLevel() == Level.BODY && request.body() != null) {
            try {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                text += LINE + formatBody(buffer.readUtf8());
            } catch (Exception e) {
                text += LINE + e;
            }
        }
        log(builder, true, text);
    }

    static void printResponse(LoggingInterceptor.Builder builder, long tookMillis, boolean isSuccessful, int code,
                              String headers, List<String> segments, String message) {
        log(builder, false, responseLine(builder, tookMillis, isSuccessful, code, headers, segments, message));
    }

    static void printTextResponse(LoggingInterceptor.Builder builder, long tookMillis, boolean isSuccessful, int code,
                                  String headers, String bodyString, List<String> segments, String message,
                                  String responseUrl) {
        String text = responseLine(builder, tookMillis, isSuccessful, code, headers, segments, message)
                + LINE + "URL: " + responseUrl;
        if (builder.getLevel() == Level.BODY) {
            text += LINE + bodyString;
        }
        log(builder, false, text);
    }

    /**
     * Indents JSON objects and arrays; any other text comes back unchanged.
     */
    static String formatBody(String body) {
        try {
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(3);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(3);
            }
        } catch (Exception ignored) {
        }
        return body;
    }

    private static String requestLine(LoggingInterceptor.Builder builder, Request request) {
        String text = "--> " + request.method() + " " + request.url();
        if (builder.getLevel() == Level.HEADERS || builder.getLevel() == Level.BODY) {
            text += LINE + request.headers();
        }
        return text;
    }

    private static String responseLine(LoggingInterceptor.Builder builder, long tookMillis, boolean isSuccessful,
                                       int code, String headers, List<String> segments, String message) {
        String text = "<-- " + code + " " + message + " /" + join(segments) + " (" + tookMillis + "ms"
                + (isSuccessful ? ")" : ", failed)");
        if (builder.getLevel() == Level.HEADERS || builder.getLevel() == Level.BODY) {
            text += LINE + headers;
        }
        return text;
    }

    private static String join(List<String> segments) {
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    private static void log(LoggingInterceptor.Builder builder, boolean request, String text) {
        String tag = builder.getTag(request);
        if (builder.getLogger() != null) {
            builder.getLogger().log(builder.getLogPriority(), tag, text);
        } else {
            LogHelper.logMessage(builder.getLogPriority(), tag, text, true);
        }
    }
}
