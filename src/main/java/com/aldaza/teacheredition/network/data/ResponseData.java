/*
 * Base shape shared by every response type: a status code, an error code, an error message and
 * detail, plus the raw JSON string stored by a setter. Subclasses add their own "data" field and
 * inherit isError and getError, which turn the numeric error code into an AppError.
 */
package com.aldaza.teacheredition.network.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.network.AppError;

public class ResponseData {
    @SerializedName("status_code")
    private int mStatusCode;
    @SerializedName("err_code")
    private int mError = 0;
    @SerializedName("err_msg")
    private String err_msg;
    @SerializedName("err_detail")
    private String err_detail;

    /**
     * Has no annotation and is filled through setOrigin_json; Gson would also bind it if the JSON
     * carried an origin_json key.
     */
    private String origin_json;

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns the first AppError whose code equals err_code. If that entry has an empty message,
     * the server's err_msg is set on it. When no code matches, ERROR_DEFAULT is returned, carrying
     * err_msg if there is one. For example, an unmatched code 999 with err_msg "x" yields
     * ERROR_DEFAULT with message "x".
     */
    public AppError getError() {
        //遍历所有的AppError 比较服务器返回的错误码是否有对应的错误码，如果有，就返回此错误码
        for (AppError e : AppError.values()) {
            if (mError == e.getCode()) {
                if (TextUtils.isEmpty(e.getMsg())) {
                    return e.setMsg(err_msg);
                } else {
                    return e;
                }

            }
        }
        //如果没有对应的错误码 则返回错误信息中的err_msg
        if (!TextUtils.isEmpty(err_msg)) {
            return AppError.ERROR_DEFAULT.setMsg(err_msg);
        }

        return AppError.ERROR_DEFAULT;
    }

    /**
     * Only positive codes count as errors; 0 and negative codes give false, and the status code is
     * not consulted.
     */
    public boolean isError() {
        return mError > 0;
    }

    public void setmError(int mError) {
        this.mError = mError;
    }

    public String getOrigin_json() {
        return origin_json;
    }

    public void setOrigin_json(String origin_json) {
        this.origin_json = origin_json;
    }
}
