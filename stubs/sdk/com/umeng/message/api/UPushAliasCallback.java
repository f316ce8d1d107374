package com.umeng.message.api;

/**
 * Stand-in for the Umeng push SDK's alias callback: told whether an alias change worked.
 */
public interface UPushAliasCallback {

    void onMessage(boolean isSuccess, String message);
}
