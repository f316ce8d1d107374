/*
 * Shows the launch layout while handling a notification tap that Umeng routes to this activity.
 * When the message carries extra parameters, it raises TECaches.receivedNotification, stores the
 * extras in Hawk under "push_extra" for later screens, and opens the login or main screen
 * depending on whether a token is saved. The activity finishes itself after every message, with or
 * without extras.
 */
package com.aldaza.teacheredition.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.TEApp;
import com.aldaza.teacheredition.ui.login.LoginActivity;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

public class MipushActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected void onMessage(UMessage msg) {
        super.onMessage(msg);
        // Without extras nothing is stored and no screen is opened from here, but the activity
        // still finishes below.
        if (msg.extra != null) {
            TECaches.receivedNotification = true;
            //保存推送附带的参数
            Hawk.put("push_extra", msg.extra);
            goApp();
        }
        finish();
    }

    /**
     * 启动，进入场景
     * 未登录则跳转至登录页面
     * 已登录则跳转至MainActivity
     */
    private void goApp() {
        // A missing or empty token counts as logged out. Both intents need FLAG_ACTIVITY_NEW_TASK
        // because they are started from the application context, not from an activity.
        String token = Hawk.get(Constants.KEY_TOKEN, null);
        if (TextUtils.isEmpty(token)) { //用户已退出，跳转至登录页面
            Intent loginIntent = new Intent(TEApp.getApp(), LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TEApp.getApp().startActivity(loginIntent);
        } else {
            Intent mainIntent = new Intent(TEApp.getApp(), MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TEApp.getApp().startActivity(mainIntent);
        }
    }
}
