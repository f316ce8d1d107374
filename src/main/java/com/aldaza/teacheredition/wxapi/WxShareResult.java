package com.aldaza.teacheredition.wxapi;

/**
 * Outcome of a WeChat share, with an error message on failure.
 */
public class WxShareResult {
    public enum Result {
        SUCCESS, CANCEL, FAIL
    }

    private Result result;
    private String msg;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
