package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' result type (the library is not served here): one permission, or the
 * combination of several, with its grant state.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
