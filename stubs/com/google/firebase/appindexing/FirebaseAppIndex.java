package com.google.firebase.appindexing;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase App Indexing (not served). The on-device index is kept in memory; nothing
 * leaves the process.
 */
public final class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();
    private final Set<Indexable> index = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
        Collections.addAll(index, indexables);
        Log.d("FirebaseAppIndex", "update " + indexables.length);
    }
}
