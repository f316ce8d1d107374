package com.aldaza.teacheredition;

import com.aldaza.teacheredition.network.AsyncTaskExecutor;
import com.aldaza.teacheredition.ui.TEApp;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

import standin.ApiServer;

/**
 * TEApp as a run here boots it: a fresh API stand-in server is started and its address is stored
 * as the api_host setting before the app starts (set in robolectric.properties). Each test is a new
 * process to the app, so the statics an earlier test left behind are dropped first: its screen
 * caches, and the replies still on their way to its screens.
 */
public class StandInApp extends TEApp {

    public static ApiServer server;

    @Override
    public void onCreate() {
        AsyncTaskExecutor.shutdown();
        try {
            for (Field field : TECaches.class.getFields()) {
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (server != null) {
            server.stop();
        }
        try {
            server = ApiServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Hawk.init(this).build();
        Hawk.put(Constants.KEY_API_HOST, server.url());
        super.onCreate();
    }
}
