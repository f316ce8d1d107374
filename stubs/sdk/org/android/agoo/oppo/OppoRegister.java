package org.android.agoo.oppo;

import android.content.Context;

/**
 * Stand-in for the Umeng OPPO push channel: register() only records that it was called.
 */
public class OppoRegister {

    public static boolean registered;

    public static void register(Context context, String appKey, String appSecret) {
        registered = true;
    }
}
