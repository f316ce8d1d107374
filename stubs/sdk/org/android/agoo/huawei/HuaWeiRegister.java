package org.android.agoo.huawei;

import android.app.Application;

/**
 * Stand-in for the Umeng Huawei push channel: register() only records that it was called.
 */
public class HuaWeiRegister {

    public static boolean registered;

    public static void register(Application application) {
        registered = true;
    }
}
