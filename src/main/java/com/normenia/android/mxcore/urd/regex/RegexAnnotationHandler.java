/*
 * Routes a request by matching its whole uri string against registered patterns. Entries are kept
 * sorted by descending priority, so the first entry that matches and accepts wins. register
 * inserts under the object's lock. Dispatch copies the list under the same lock and then matches
 * without holding it, so handlers can register while a request is being routed. A request that no
 * entry takes ends with 404.
 */
package com.normenia.android.mxcore.urd.regex;

import android.text.TextUtils;

import com.normenia.android.mxcore.urd.core.UriCallback;
import com.normenia.android.mxcore.urd.core.UriHandler;
import com.normenia.android.mxcore.urd.core.UriRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Hands a request to the handler of highest priority whose regex matches the whole uri (or whose
 * containRegex is found in it) and that wants it; equal priorities keep registration order.
 */
public class RegexAnnotationHandler extends UriHandler {

    /**
     * Patterns are compiled once, at registration. An empty or null string leaves that pattern
     * null, and a null pattern never matches.
     */
    private static class Entry {
        final Pattern contain;
        final Pattern regex;
        final UriHandler handler;
        final int priority;

        Entry(String containRegex, String regex, UriHandler handler, int priority) {
            this.contain = TextUtils.isEmpty(containRegex) ? null : Pattern.compile(containRegex);
            this.regex = TextUtils.isEmpty(regex) ? null : Pattern.compile(regex);
            this.handler = handler;
            this.priority = priority;
        }

        boolean matches(String url) {
            // regex must match the whole url, while contain only needs to occur somewhere in it;
            // either one is enough.
            return (regex != null && regex.matcher(url).matches())
                    || (contain != null && contain.matcher(url).find());
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public synchronized void register(String containRegex, String regex, UriHandler handler,
                                      boolean exported, int priority) {
        int i = 0;
        // Skips every entry of equal or higher priority, so a new entry goes after its equals.
        // With priorities 5, 3, 3, a new 3 lands at index 3 and a new 4 at index 1.
        while (i < entries.size() && entries.get(i).priority >= priority) {
            i++;
        }
        entries.add(i, new Entry(containRegex, regex, handler, priority));
    }

    @Override
    public boolean shouldHandle(UriRequest request) {
        // Always true, so handle always reaches handleInternal, and the 404 is decided there.
        return true;
    }

    @Override
    public void handleInternal(UriRequest request, UriCallback callback) {
        String url = request.getUri().toString();
        List<Entry> snapshot;
        synchronized (this) {
            // The copy lets the loop below run without blocking registration and without seeing
            // the list change mid-iteration.
            snapshot = new ArrayList<>(entries);
        }
        for (Entry entry : snapshot) {
            if (entry.matches(url) && entry.handler.shouldHandle(request)) {
                // Only the first entry that both matches and accepts gets the request. Later
                // entries are not tried, even if this handler then reports a failure.
                entry.handler.handleInternal(request, callback);
                return;
            }
        }
        callback.onComplete(404);
    }
}
