package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's UmengErrorCode: the errors a failed share's message begins with.
 */
public enum UmengErrorCode {
    ShareFailed(2002, "分享失败"),
    NotInstall(2008, "没有安装应用");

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
