package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID (not served): an instance id with its token.
 */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
