package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's Tencent: QQ itself can't be had here (sharing to QQ goes through the
 * share stand-in), so the user's consent has nothing to switch on.
 */
public class Tencent {

    public static void setIsPermissionGranted(boolean granted) {
    }
}
