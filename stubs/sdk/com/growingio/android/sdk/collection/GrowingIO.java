package com.growingio.android.sdk.collection;

import android.app.Application;

/**
 * Stand-in for GrowingIO's entry point: startWithConfiguration keeps the configuration; nothing is
 * collected or sent.
 */
public class GrowingIO {

    private static GrowingIO instance;

    private final Configuration configuration;

    private GrowingIO(Configuration configuration) {
        this.configuration = configuration;
    }

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        if (instance == null) {
            instance = new GrowingIO(configuration);
        }
        return instance;
    }

    public static GrowingIO getInstance() {
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
