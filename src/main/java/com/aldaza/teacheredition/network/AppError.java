/*
 * Maps a numeric error code to a message for the network layer: each constant pairs a code with a
 * text resource that is resolved once, when the enum class is first initialized. Every constant is
 * a single shared instance, so setCode, setMsg and setJsonData change it for all code holding that
 * constant.
 */
package com.aldaza.teacheredition.network;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.TEApp;

/**
 * 错误管理类
 *
 */

public enum AppError {
    ERROR_DEFAULT(-1000, R.string.unknown_error),
    ERROR_TIMEOUT(-1001, R.string.error_timeout),
    ERROR_PARSE(-1002, R.string.parse_error),
    ERROR_NETWORK(-1, R.string.error_network),
    ERROR_NETWORK_VALIDATION_FAILED(-11, R.string.error_network_validation_failed),

    ERROR_VERIFY_CODE(10002, R.string.verify_code_wrong),
    JWT_OUT_OF_TIME_ERR(10004, R.string.app_error_jwt_outoftime),
    ERROR_TEXT_REVIEW_FAILED(10005, R.string.tip_format_error),

    ERROR_CREATE_FAILED_EXIST(10012, R.string.create_failed_exist),

    ERROR_QUIT_CLASS_DENIED(10013, R.string.quit_denied),
    ERROR_QUIT_CLASS_DENIED_TEACHER(10006, R.string.quit_denied_teacher),

    ERROR_CLASS_NOT_EXIST(10015, R.string.class_not_found),

    ERROR_NOT_IN_CLASS(10021, R.string.not_in_class),

    ERROR_NO_PERMISSION(10026, R.string.no_permission_report)
    ;

    private String mMsg;
    private int mCode;
    /**
     * Raw payload set only through setJsonData; null until then.
     */
    private String jsonData;

    /**
     * Reads the string through TEApp.getApp(), so the application object must exist before any
     * constant is first used; all constants are built together at that moment.
     */
    AppError(int code, int msgId) {
        mCode = code;
        mMsg = TEApp.getApp().getString(msgId);
    }

    AppError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }
    AppError(int code) {
        mCode = code;
        mMsg = TEApp.getApp().getString(R.string.unknown_error);
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Returns this so calls can chain, e.g. ERROR_DEFAULT.setCode(500).setMsg(text).
     */
    public AppError setCode(int code) {
        mCode = code;
        return this;
    }

    public AppError setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public int getCode() {
        return mCode;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

}
