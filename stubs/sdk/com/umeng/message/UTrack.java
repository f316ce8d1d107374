package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's UTrack: only its ICallBack, the answer to PushAgent.setAlias.
 */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
