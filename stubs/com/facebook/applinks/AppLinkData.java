package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for Facebook's deferred app links (Facebook's servers can't be reached here): there is no
 * install referral, so the handler gets null.
 */
public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // The handler is called synchronously here; the Facebook SDK calls it from a background
        // thread.
        handler.onDeferredAppLinkDataFetched(null);
    }
}
