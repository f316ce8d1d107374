/*
 * Handles taps on Umeng notifications, both the default launch action and custom actions. When a
 * message has extras, both paths raise TECaches.receivedNotification and store the extras in Hawk
 * under "push_extra" so later screens can read them. They then open the login or main screen
 * depending on the saved token. Without extras, launchApp falls back to Umeng's default launch,
 * while dealWithCustomAction does nothing.
 */
package com.aldaza.teacheredition.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.TEApp;
import com.aldaza.teacheredition.ui.login.LoginActivity;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

public class MyUmengNotificationClickHandler extends UmengNotificationClickHandler {
    @Override
    public void launchApp(Context context, UMessage msg) {
        if (msg.extra != null) {
            TECaches.receivedNotification = true;
            //保存推送附带的参数
            Hawk.put("push_extra", msg.extra);
            goApp();
        } else {
            // Only reached when there are no extras, so the default launch never records push
            // parameters.
            super.launchApp(context, msg);
        }
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        if (msg.extra != null) {
            TECaches.receivedNotification = true;
            //保存推送附带的参数
            Hawk.put("push_extra", msg.extra);
            goApp();
        }
    }

    /**
     * 启动，进入场景
     * 未登录则跳转至登录页面
     * 已登录则跳转至MainActivity
     */
    private void goApp() {
        // A null or empty token sends the user to login. FLAG_ACTIVITY_NEW_TASK is required
        // because startActivity runs on the application context.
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
