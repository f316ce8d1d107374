package com.growingio.android.sdk.collection;

import android.app.Application;

/**
 * Stand-in for GrowingIO's entry point: nothing is collected or sent.
 */
public class GrowingIO {

    private static GrowingIO instance;

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        if (instance == null) {
            instance = new GrowingIO();
        }
        return instance;
    }
}
