package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's Tencent: keeps whether the user has allowed the SDK to run.
 */
public class Tencent {

    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }
}
