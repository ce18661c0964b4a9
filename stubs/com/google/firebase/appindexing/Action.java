package com.google.firebase.appindexing;

/**
 * Stand-in for Firebase App Indexing (not served): a user action on a page, e.g. viewing a URL.
 */
public class Action {
    private final String type;
    private final String name;
    private final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }
}
