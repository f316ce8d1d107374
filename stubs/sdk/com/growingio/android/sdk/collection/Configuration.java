package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.deeplink.DeeplinkCallback;

/**
 * Stand-in for GrowingIO's Configuration: the settings GrowingIO is started with.
 */
public class Configuration {

    private boolean trackAllFragments;
    private boolean testMode;
    private String channel;
    private DeeplinkCallback deeplinkCallback;

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDeeplinkCallback(DeeplinkCallback callback) {
        deeplinkCallback = callback;
        return this;
    }

    public boolean isTrackAllFragments() {
        return trackAllFragments;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getChannel() {
        return channel;
    }

    public DeeplinkCallback getDeeplinkCallback() {
        return deeplinkCallback;
    }
}
