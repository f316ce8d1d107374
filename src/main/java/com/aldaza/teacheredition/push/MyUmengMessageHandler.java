/*
 * Builds the notification shown for an incoming Umeng push. A message whose builder_id is anything
 * but 1 gets the library's default notification. For builder_id 1, it ensures the "upush_default"
 * channel exists on Android O and later, then fills a custom RemoteViews layout with the message
 * title and text. It also sets the small icon, ticker, auto-cancel and, for internet icons, the
 * large icon bitmap.
 */
package com.aldaza.teacheredition.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.TEApp;

public class MyUmengMessageHandler extends UmengMessageHandler {
    @Override
    public Notification getNotification(Context context, UMessage msg) {
        if (msg.builder_id != 1) {
            return super.getNotification(context, msg);
        }
        Notification.Builder builder = null;
        // Channels only exist from API 26. Creating one with an ID that already exists is treated
        // by the platform as an update, so doing this for each message adds no duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("upush_default", TEApp.getApp().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null. In that case the channel is skipped but the
            // builder is still bound to its ID.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new Notification.Builder(context, "upush_default");
        } else {
            builder = new Notification.Builder(context);
        }
        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
        builder.setContent(myNotificationView)
                .setSmallIcon(getSmallIconId(context, msg))
                .setTicker(msg.ticker)
                .setAutoCancel(true);
        //使用服务下发的大图标
        if (msg.isLargeIconFromInternet()) {
            myNotificationView.setImageViewBitmap(R.id.notification_large_icon1, getLargeIcon(context, msg));
        }
        // getNotification() returns the same Notification that build() would.
        Notification mNotification = builder.getNotification();
        return mNotification;
    }
}
