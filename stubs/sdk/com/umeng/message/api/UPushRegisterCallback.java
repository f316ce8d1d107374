package com.umeng.message.api;

/**
 * Stand-in for the Umeng push SDK's register callback: told the device token or why registering failed.
 */
public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
