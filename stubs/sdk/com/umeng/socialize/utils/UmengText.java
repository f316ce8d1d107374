package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng share SDK's UmengText: the texts of share and authorization errors.
 */
public class UmengText {

    public static String errorWithUrl(String error, String url) {
        return error + " 详见：" + url;
    }

    public static class AUTH {
        public static final String AUTH_DENIED = "授权被拒绝";
    }

    public static class SHARE {
        public static final String VERSION_NOT_SUPPORT = "当前客户端版本不支持此分享";
    }
}
