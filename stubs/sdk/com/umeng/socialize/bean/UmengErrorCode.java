package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's UmengErrorCode: the error that begins a failed share's message.
 */
public enum UmengErrorCode {
    ShareFailed(2002, "分享失败");

    private final int code;
    private final String desc;

    UmengErrorCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getMessage() {
        return "错误码：" + code + " 错误信息：" + desc + " ";
    }
}
