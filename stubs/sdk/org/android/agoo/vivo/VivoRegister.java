package org.android.agoo.vivo;

import android.content.Context;

/**
 * Stand-in for the Umeng vivo push channel: register() only records that it was called.
 */
public class VivoRegister {

    public static boolean registered;

    public static void register(Context context) {
        registered = true;
    }
}
