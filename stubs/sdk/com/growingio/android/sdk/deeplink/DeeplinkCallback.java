package com.growingio.android.sdk.deeplink;

import java.util.Map;

/**
 * Stand-in for GrowingIO's DeeplinkCallback: given a deep link's parameters once resolved.
 */
public interface DeeplinkCallback {

    void onReceive(Map<String, String> params, int errorCode, long passedTime);
}
