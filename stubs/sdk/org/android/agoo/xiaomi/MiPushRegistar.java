package org.android.agoo.xiaomi;

import android.content.Context;

/**
 * Stand-in for the Umeng Xiaomi push channel: register() only records that it was called.
 */
public class MiPushRegistar {

    public static boolean registered;

    public static void register(Context context, String appId, String appKey) {
        registered = true;
    }
}
