package com.tbruyelle.rxpermissions3;

/**
 * Stand-in for RxPermissions' Permission: the user's answer for one or several permissions.
 */
public class Permission {

    public final String name;
    public final boolean granted;
    /** True when a denied permission may be asked again, so the reason should be shown. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
