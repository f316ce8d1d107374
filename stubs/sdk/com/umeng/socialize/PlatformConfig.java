package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's PlatformConfig: keeps each platform's app keys and file provider.
 */
public class PlatformConfig {

    public static String weixinId;
    public static String weixinSecret;
    public static String weixinFileProvider;
    public static String qqId;
    public static String qqKey;
    public static String qqFileProvider;
    public static String dingId;
    public static String dingFileProvider;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }

    public static void setDing(String id) {
        dingId = id;
    }

    public static void setDingFileProvider(String authority) {
        dingFileProvider = authority;
    }
}
