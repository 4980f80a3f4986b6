package com.avoscloud.leanchatlib.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Set;

import org.rj.stars.R;

/**
 * 聊天消息的通知栏提醒。正在看的会话（addTag）不提醒。
 */
public class NotificationUtils {
    private static final int CHAT_NOTIFICATION_ID = 0x4c43;
    private static final Set<String> showingTags = new HashSet<String>();

    public static synchronized void addTag(String tag) {
        showingTags.add(tag);
    }

    public static synchronized void removeTag(String tag) {
        showingTags.remove(tag);
    }

    public static synchronized boolean isShowNotification(String tag) {
        return !showingTags.contains(tag);
    }

    public static void showNotification(Context context, String title, String content, Intent intent) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.action_app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("msg_sound", true)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(CHAT_NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(CHAT_NOTIFICATION_ID);
    }
}
