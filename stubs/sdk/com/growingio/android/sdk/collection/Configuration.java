package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.deeplink.DeeplinkCallback;

/**
 * Stand-in for GrowingIO's Configuration: the settings GrowingIO is started with. Nothing is
 * collected here, so none of them is kept.
 */
public class Configuration {

    public Configuration trackAllFragments() {
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }

    public Configuration setDeeplinkCallback(DeeplinkCallback callback) {
        return this;
    }
}
