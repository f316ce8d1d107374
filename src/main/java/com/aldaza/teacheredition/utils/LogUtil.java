package com.aldaza.teacheredition.utils;

import android.util.Log;

/**
 * Logcat output, only in debug builds (Config.isDebug). A null message is logged as "null".
 */
public class LogUtil {
    /**
     * Logcat cuts entries at about 4000 characters, so showLargeLog splits longer messages.
     */
    private static final int MAX_LENGTH = 3000;

    public static void d(String tag, String msg) {
        if (Config.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Config.isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Config.isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void showLargeLog(String tag, String msg) {
        if (!Config.isDebug) {
            return;
        }
        msg = String.valueOf(msg);
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.i(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
    }
}
