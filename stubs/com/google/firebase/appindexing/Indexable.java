package com.google.firebase.appindexing;

/** Stand-in for Firebase App Indexing (not served): content that can be put in the index. */
public interface Indexable {
}
