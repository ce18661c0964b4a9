/*
 * Static router facade whose root handler is built lazily, under a lock, on first use. root stores
 * the application context and initialises the parser singleton. It then lets every
 * IRegexAnnotationInit module add its routes to a new handler, which is published only once
 * complete. urlPatternToPath and startUri both go through root, so either one may be the first
 * call.
 */
package com.normenia.android.mxcore.urd;

import android.content.Context;

import com.normenia.android.mxcore.mod.Mod;
import com.normenia.android.mxcore.urd.core.Debugger;
import com.normenia.android.mxcore.urd.core.UriRequest;
import com.normenia.android.mxcore.urd.parse.MXUrdParser;
import com.normenia.android.mxcore.urd.regex.IRegexAnnotationInit;
import com.normenia.android.mxcore.urd.regex.RegexAnnotationHandler;

/**
 * The URD router. Nothing initialises it: the first request loads the URD mapping and builds the
 * root handler from the @URDRegex registrations found through the module loader.
 */
public final class MXUrd {

    private static Context appContext;
    private static RegexAnnotationHandler rootHandler;

    private MXUrd() {
    }

    public static String getDefaultScheme() {
        return "cfprime";
    }

    public static String getDefaultHost() {
        return "club";
    }

    public static String getENV() {
        return "";
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static synchronized RegexAnnotationHandler root(Context context) {
        if (rootHandler == null) {
            // The application context is stored instead of the caller's, so this static field does
            // not hold an activity.
            appContext = context.getApplicationContext();
            MXUrdParser.getSingleton().init();
            RegexAnnotationHandler handler = new RegexAnnotationHandler();
            for (IRegexAnnotationInit init : Mod.getAllModules(IRegexAnnotationInit.class)) {
                init.init(handler);
            }
            // Assigned last, so a failure during init leaves rootHandler null and the next call
            // rebuilds from scratch.
            rootHandler = handler;
        }
        return rootHandler;
    }

    public static String urlPatternToPath(Context context, String urlPattern) {
        root(context);
        return MXUrdParser.getSingleton().urlPatternToPath(urlPattern);
    }

    public static void startUri(final UriRequest request) {
        // The result code only goes to the log; the caller gets no completion signal.
        root(request.getContext()).handle(request, resultCode ->
                Debugger.i("MXUrd: " + request.getUri() + " -> " + resultCode));
    }
}
