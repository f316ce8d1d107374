package com.aldaza.teacheredition;

import com.aldaza.teacheredition.ui.TEApp;
import com.aldaza.teacheredition.utils.Constants;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.ApiServer;

/**
 * TEApp as a run here boots it: a fresh API stand-in server is started and its address is stored
 * as the api_host setting before the app starts (set in robolectric.properties).
 */
public class StandInApp extends TEApp {

    public static ApiServer server;

    @Override
    public void onCreate() {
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
