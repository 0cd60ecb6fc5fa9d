/*
 * Shows one download-progress notification on a low-importance channel and updates it. The
 * constructor gets the notification manager and, from API 26 on, registers the channel.
 * showNotification must run before updateProgress. It creates the shared builder that
 * updateProgress reuses, and without it updateProgress returns without posting. Both methods post
 * under the caller's id, so the same id replaces the same notification.
 */
package com.bratetia.xjlisten.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bratetia.xjlisten.R;

/**
 * 新版本下载进度通知
 */
public class NotificationUtil {

    private static final String CHANNEL = "download";
    private Context mContext;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;

    public NotificationUtil(Context context) {
        this.mContext = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showNotification(int id, String title) {
        if (builder == null) {
            // setOnlyAlertOnce keeps each later progress update from sounding or vibrating again.
            builder = new NotificationCompat.Builder(mContext, CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOnlyAlertOnce(true);
        }
        builder.setContentTitle(title);
        manager.notify(id, builder.build());
    }

    public void updateProgress(int id, int percent) {
        if (builder == null) return;
        // The maximum is fixed at 100, so percent is read as 0–100. For example, 42 shows the
        // downloading text with 42%, and 100 or more shows the finished text.
        builder.setProgress(100, percent, false)
                .setContentText(percent >= 100 ? "下载完成" : "正在下载 " + percent + "%");
        manager.notify(id, builder.build());
    }
}
