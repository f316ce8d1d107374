/*
 * Holds shared string constants: English media type names with bracketed Chinese display labels,
 * an HTML image tag template, two remote URLs, and key names for session, account, agreement,
 * version and push values. Only the final fields are compile-time constants. The KEY_ fields other
 * than KEY_PUSH_EXTRA are plain static fields, so code can reassign them at runtime.
 */
package com.aldaza.teacheredition.utils;

public class Constants {

    public static final String UM_CUSTOM_TYPE = "campus";
    public static final String VIDEO_EN = "video";
    public static final String AUDIO_EN = "audio";
    public static final String VIDEO_CN = "[视频]";
    public static final String AUDIO_CN = "[音频]";
    public static final String HTML_IMG_MODEL = "<img src=\"x\"/>";
    public static final String URL_CHECK_VERSION = "https://dl.survey-host.example/campus/android/project.txt";
    public static final String URL_REMOVE_ACCOUNT = "https://www.survey-host.example/s/UZBZJvj9mf/#";

    public static String KEY_AGREED = "agreement_agreed";
    public static String KEY_USER = "user";
    public static String KEY_NEW_VERSION = "new_version";
    public static String KEY_TOKEN = "token";
    public static String KEY_API_HOST = "api_host";
    public static String KEY_SESSION_ID = "session_id";
    public static String KEY_REFRESH_TOKEN = "refresh_token";
    public static String KEY_MEMBER_ID = "member_id";
    public static String KEY_MOBILE = "mobile";
    public static String KEY_USER_NAME = "user_name";
    public static String KEY_PUSH_TOKEN = "push_token";
    public static final String KEY_PUSH_EXTRA = "push_extra";
}
