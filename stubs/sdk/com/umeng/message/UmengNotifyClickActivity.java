package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UmengNotifyClickActivity: the activity a vendor channel opens
 * on a notification tap; it hands the message JSON in the "body" extra to onMessage.
 */
public class UmengNotifyClickActivity extends Activity {

    public static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra(EXTRA_BODY);
        if (body != null) {
            onMessage(new Gson().fromJson(body, UMessage.class));
        }
    }

    protected void onMessage(UMessage msg) {
    }
}
