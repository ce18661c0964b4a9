package com.google.firebase.appindexing;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase App Indexing (not served). Actions between start and end are kept in
 * memory; nothing leaves the process.
 */
public final class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    private final Set<Action> started = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
        started.add(action);
        Log.d("FirebaseUserActions", "start " + action);
    }

    public void end(Action action) {
        started.remove(action);
        Log.d("FirebaseUserActions", "end " + action);
    }
}
