package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng share SDK's UrlUtil: the page that explains WeChat's signature errors.
 */
public class UrlUtil {

    public static final String WX_ERROR_SIGN = "https://open.weixin.qq.com";
}
